/*
 * Runs the docker CLI logs command as a child process and exposes its merged stdout and stderr as
 * a lazy line sequence, failing after the last line if the command exited non-zero.
 */
package dev.lordelor.service.logs.docker

import java.nio.charset.StandardCharsets

class ProcessDockerLogsRunner(
    private val dockerCmd: String = "docker",
) : DockerLogsRunner {

    override fun logs(container: String): Sequence<String> {
        // The process is started eagerly; its output is read lazily by the returned sequence.
        val process = ProcessBuilder(dockerCmd, "logs", container)
            .redirectErrorStream(true)
            .start()

        val reader = process.inputStream.bufferedReader(StandardCharsets.UTF_8)

        return sequence {
            reader.use {
                while (true) {
                    val line = reader.readLine() ?: break
                    yield(line)
                }
            }

            // Waiting only after the output is drained keeps a full pipe from blocking the
            // process.
            val exit = process.waitFor()
            if (exit != 0) {
                // This throws only at the end of iteration, after every line has already been
                // yielded to the caller.
                error("docker logs failed for container [$container] (exit code $exit)")
            }
        }
    }
}
