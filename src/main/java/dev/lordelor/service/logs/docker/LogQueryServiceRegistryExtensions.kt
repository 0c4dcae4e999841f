/*
 * Adds two registry helpers that register a single-container Docker CLI log source, differing only
 * in whether the block delimiter is given as a line string or as a regex.
 */
package dev.lordelor.service.logs.docker

import dev.lordelor.service.logs.LogQueryServiceRegistry

fun LogQueryServiceRegistry.dockerCli(
    id: String,
    container: String,
    idPattern: Regex,
    delimiterLine: String
) {
    // The lambda's sourceId, not the id argument, becomes the DockerSource id that query lookups
    // are keyed on.
    register(id) { sourceId ->
        DockerCliLogQueryService(
            sources = listOf(
                DockerCliLogQueryService.DockerSource(
                    id = sourceId,
                    container = container
                )
            ),
            idPattern = idPattern,
            delimiterLine = delimiterLine
        )
    }
}

fun LogQueryServiceRegistry.dockerCli(
    id: String,
    container: String,
    idPattern: Regex,
    delimiterPattern: Regex
) {
    // The delimiter regex is passed through as given, with no LogPatterns conversion.
    register(id) { sourceId ->
        DockerCliLogQueryService(
            sources = listOf(
                DockerCliLogQueryService.DockerSource(
                    id = sourceId,
                    container = container
                )
            ),
            idPattern = idPattern,
            delimiterRegex = delimiterPattern
        )
    }
}
