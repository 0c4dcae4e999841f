/*
 * Reads one container's logs from the command line, printing the records for one identifier, then
 * every record's identifier.
 */
package dev.lordelor.service.logs.example

import dev.lordelor.service.logs.LogQueryServiceRegistry
import dev.lordelor.service.logs.docker.dockerCli

// Usage: <container> <id pattern> <delimiter line> <identifier>
fun main(args: Array<String>) {
    // Needs at least four arguments; any extra ones are ignored.
    val (container, idPattern, delimiterLine, identifier) = args
    val registry = LogQueryServiceRegistry()
    registry.dockerCli(container, container, Regex(idPattern), delimiterLine)

    registry.query(container, identifier).forEach { println(it) }
    println(registry.queryAll(container).map { it.identifier })
}
