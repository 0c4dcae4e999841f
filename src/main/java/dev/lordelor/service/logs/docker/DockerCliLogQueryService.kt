package dev.lordelor.service.logs.docker

import dev.lordelor.service.logs.LogPatterns
import dev.lordelor.service.logs.LogQueryService
import dev.lordelor.service.logs.LogRecord

/**
 * Splits each container's log output into blocks that start at a delimiter line, then keys them by
 * source id and by the identifier found inside each block.
 */
class DockerCliLogQueryService(
    private val sources: List<DockerSource>,
    private val idPattern: Regex,
    private val delimiterRegex: Regex,
    private val runner: DockerLogsRunner = ProcessDockerLogsRunner(),
) : LogQueryService {

    constructor(
        sources: List<DockerSource>,
        idPattern: Regex,
        delimiterLine: String,
        runner: DockerLogsRunner = ProcessDockerLogsRunner(),
    ) : this(sources, idPattern, LogPatterns.delimiterPrefix(delimiterLine), runner)

    /**
     * One source/container mapping.
     *
     * Example:
     *   sourceId  = "orders-service"
     *   container = "orders-service-dev"
     */
    data class DockerSource(
        val id: String,
        val container: String,
    )

    // Index is built lazily from `docker logs <container>` output.
    private val index: Map<String, Map<String, List<LogRecord>>> by lazy { buildIndex() }

    /**
     * The first query runs `docker logs` for every source. Later calls reuse that snapshot, so
     * newer output is never seen. If building throws, the next access tries again.
     */
    override fun query(sourceId: String, identifier: String): List<LogRecord> =
        index[sourceId]?.get(identifier) ?: emptyList()

    /**
     * Records come back grouped by identifier, ordered by each identifier's first block, not
     * strictly in log order.
     */
    override fun queryAll(sourceId: String): List<LogRecord> =
        index[sourceId]?.values?.flatten() ?: emptyList()

    private fun buildIndex(): Map<String, Map<String, List<LogRecord>>> {
        val bySourceId = mutableMapOf<String, Map<String, List<LogRecord>>>()

        // Build each source independently.
        for (source in sources) {
            val recordsById = mutableMapOf<String, MutableList<LogRecord>>()
            val buffer = StringBuilder()
            var inBlock = false

            // Stream `docker logs` line-by-line so large container outputs do not need to
            // be materialized into memory as one String.
            for (line in runner.logs(source.container)) {
                // The delimiter line is kept as the first line of its own block.
                if (delimiterRegex.matches(line)) {
                    // When a new delimiter appears, the previously collected text belongs to the
                    // prior marker block, so flush it before starting the next one.
                    if (inBlock) {
                        flushBlock(buffer, recordsById, source)
                    }

                    inBlock = true
                    buffer.append(line).append('\n')
                    continue
                }

                // Lines before the first delimiter belong to no block and are dropped.
                if (inBlock) {
                    buffer.append(line).append('\n')
                }
            }

            if (inBlock) flushBlock(buffer, recordsById, source)
            // If two sources share an id, the later one replaces the earlier one's records.
            bySourceId[source.id] = recordsById
        }

        return bySourceId
    }

    private fun extractId(blockText: String): String? {
        // Scan every line until the configured identifier pattern matches.
        for (line in blockText.lineSequence()) {
            // The whole line must match, and group 1 holds the id. A blank group is skipped and
            // later lines are tried.
            val match = idPattern.matchEntire(line)
            val id = match?.groupValues?.getOrNull(1)?.trim()
            if (!id.isNullOrBlank()) return id
        }
        return null
    }

    private fun flushBlock(
        buffer: StringBuilder,
        recordsById: MutableMap<String, MutableList<LogRecord>>,
        source: DockerSource,
    ) {
        // Trimming drops the trailing newline. The buffer is cleared so it can collect the next
        // block.
        val blockText = buffer.toString().trim()
        buffer.setLength(0)

        if (blockText.isBlank()) return

        // Ignore marker blocks coming from a source where the configured id pattern
        // cannot locate an identifier.
        val id = extractId(blockText) ?: return

        // Blocks sharing an identifier accumulate in the order they were met.
        recordsById.getOrPut(id) { mutableListOf() }
            .add(LogRecord(source.id, id, blockText))
    }

}
