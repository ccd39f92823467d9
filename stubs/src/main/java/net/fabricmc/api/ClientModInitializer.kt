// Stand-in for Fabric's client entrypoint interface.
package net.fabricmc.api

interface ClientModInitializer {
    fun onInitializeClient()
}
