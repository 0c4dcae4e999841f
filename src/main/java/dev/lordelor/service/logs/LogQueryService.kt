/*
 * Looks up log records of a source, by identifier or all.
 */
package dev.lordelor.service.logs

interface LogQueryService {
    fun query(sourceId: String, identifier: String): List<LogRecord>
    fun queryAll(sourceId: String): List<LogRecord>
}
