/*
 * One log block from a source, with the identifier found in it.
 */
package dev.lordelor.service.logs

data class LogRecord(
    val sourceId: String,
    val identifier: String,
    val text: String,
)
