/*
 * Starts throwaway containers that print given lines and exit, queries their real logs through
 * dockerCli, and force-removes every tracked container after each test.
 */
package dev.lordelor.service.logs

import dev.lordelor.service.logs.docker.dockerCli
import java.util.UUID
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

// Runs against a real Docker engine and the local image made by scripts/docker-up.sh.
class DockerCliJobsTest {
    private val containers = mutableListOf<String>()
    private val registry = LogQueryServiceRegistry()

    private fun docker(vararg args: String): Int =
        ProcessBuilder("docker", *args).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor()

    private fun container(vararg lines: String): String {
        val name = "logs-test-${UUID.randomUUID()}"
        // Tracked before running, so a failed run is still removed.
        containers += name
        // The script prints each positional argument on its own line; the following "sh" fills $0,
        // so the lines start at $1.
        val printLines = "printf '%s\\n' \"\$@\""
        // Runs in the foreground without networking and without --rm, so the stopped container
        // keeps its logs for querying.
        assertEquals(0, docker("run", "--name", name, "--network", "none", "logs-busybox", "sh", "-c", printLines, "sh", *lines))
        return name
    }

    @AfterEach
    fun removeContainers() {
        containers.forEach { docker("rm", "-f", it) }
    }

    @Test
    fun `delimiter line form answers one identifier and all`() {
        // "noise" comes before the first delimiter and is left out; the delimiter line with a
        // suffix still opens block A.
        val name = container("noise", "*** 2026-01-01T10:00:00Z", "id: A", "line a", "***", "id: B")
        registry.dockerCli(name, name, Regex("id: (.+)"), "***")

        assertEquals(listOf(LogRecord(name, "A", "*** 2026-01-01T10:00:00Z\nid: A\nline a")), registry.query(name, "A"))
        assertEquals(listOf("A", "B"), registry.queryAll(name).map { it.identifier })
    }

    @Test
    fun `delimiter regex form splits by the pattern`() {
        val name = container("-- 1 --", "id: X", "-- 2 --", "id: Y")
        registry.dockerCli(name, name, Regex("id: (.+)"), Regex("-- \\d+ --"))

        assertEquals(listOf("X", "Y"), registry.queryAll(name).map { it.identifier })
    }

    @Test
    fun `missing container fails naming it and the exit code`() {
        val name = "logs-test-missing-${UUID.randomUUID()}"
        // Registering succeeds for a missing container; the failure surfaces only at query time.
        registry.dockerCli(name, name, Regex("id: (.+)"), "***")

        val error = assertThrows<IllegalStateException> { registry.query(name, "A") }
        assertTrue(error.message!!.contains("[$name] (exit code 1)"), error.message)
    }
}
