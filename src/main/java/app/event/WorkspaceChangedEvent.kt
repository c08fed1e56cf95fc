package app.event

/**
 * Posted when the workspace's apps or banner changed on the server; the workspace loads them again.
 */
class WorkspaceChangedEvent
