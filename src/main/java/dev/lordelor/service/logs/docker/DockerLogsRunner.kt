/*
 * Abstracts fetching a container's log output as a lazily read sequence of lines.
 */
package dev.lordelor.service.logs.docker

interface DockerLogsRunner {
    fun logs(container: String): Sequence<String>
}
