/*
 * Checks delimiter matching and block grouping without Docker, feeding DockerCliLogQueryService
 * canned log text per container through a fake runner.
 */
package dev.lordelor.service.logs

import dev.lordelor.service.logs.docker.DockerCliLogQueryService
import dev.lordelor.service.logs.docker.DockerCliLogQueryService.DockerSource
import dev.lordelor.service.logs.docker.DockerLogsRunner
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LogRulesTest {
    private val outputs = mapOf(
        "c1" to "=== 1\nid: A\n===\nno identifier\n=== 2\nid: A",
        "c2" to "===\nid: B",
    )
    private val runner = object : DockerLogsRunner {
        override fun logs(container: String) = outputs.getValue(container).lineSequence()
    }

    @Test
    fun `delimiter prefix takes the line literally and allows a suffix`() {
        val delimiter = LogPatterns.delimiterPrefix("***")
        assertTrue(delimiter.matches("***"))
        assertTrue(delimiter.matches("*** 2026-01-01T10:00:00Z"))
        // matches needs the whole line, so a shorter line or text before the delimiter fails.
        assertFalse(delimiter.matches("**"))
        assertFalse(delimiter.matches("x ***"))
    }

    @Test
    fun `blocks are kept per source and identifier`() {
        val service = DockerCliLogQueryService(
            listOf(DockerSource("s1", "c1"), DockerSource("s2", "c2")), Regex("id: (.+)"), "===", runner,
        )

        // The two A blocks come back in log order, each running up to the next delimiter.
        assertEquals(listOf("=== 1\nid: A", "=== 2\nid: A"), service.query("s1", "A").map { it.text })
        // c1 has three blocks; the middle one has no identifier line, so it is not counted.
        assertEquals(2, service.queryAll("s1").size)
        assertEquals(listOf("B"), service.queryAll("s2").map { it.identifier })
        assertEquals(emptyList<LogRecord>(), service.query("s2", "A"))
        // An unknown source id yields an empty list rather than failing.
        assertEquals(emptyList<LogRecord>(), service.queryAll("unknown"))
        assertEquals(emptyList<LogRecord>(), LogQueryServiceRegistry().queryAll("unknown"))
    }
}
