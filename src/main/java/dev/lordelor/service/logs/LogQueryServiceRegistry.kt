/*
 * Routes queries to the service registered for the source id; unknown ids yield an empty list.
 */
package dev.lordelor.service.logs

class LogQueryServiceRegistry : LogQueryService {
    private val services = mutableMapOf<String, LogQueryService>()

    fun register(id: String, factory: (sourceId: String) -> LogQueryService) {
        // The factory runs at registration; a repeated id replaces the earlier service.
        services[id] = factory(id)
    }

    override fun query(sourceId: String, identifier: String): List<LogRecord> =
        services[sourceId]?.query(sourceId, identifier) ?: emptyList()

    override fun queryAll(sourceId: String): List<LogRecord> =
        services[sourceId]?.queryAll(sourceId) ?: emptyList()
}
