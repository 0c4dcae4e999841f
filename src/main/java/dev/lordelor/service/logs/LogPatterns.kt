package dev.lordelor.service.logs

/**
 * The delimiter is escaped, so characters like "*" never act as regex operators.
 */
object LogPatterns {
    // Matches a line starting with the delimiter line taken literally, whatever follows it.
    fun delimiterPrefix(delimiterLine: String): Regex =
        Regex(Regex.escape(delimiterLine) + ".*")
}
