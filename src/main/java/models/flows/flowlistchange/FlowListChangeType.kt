/*
 * Kinds of change to a followed list: add, remove or none.
 */
package models.flows.flowlistchange

/**
 * What happened to a profile in a followed / subscribed list.
 */
enum class FlowListChangeType {
    ADD, REMOVE, NONE
}
