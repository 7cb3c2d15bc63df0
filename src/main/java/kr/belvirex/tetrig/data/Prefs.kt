package kr.belvirex.tetrig.data

import java.io.File
import java.util.Properties

/** 설정과 최고 기록: ~/.tetrig/prefs.properties (user.home 은 쓸 때 읽는다) */
object Prefs {
    private fun file() = File(System.getProperty("user.home"), ".tetrig/prefs.properties")
    private fun load() = Properties().apply { file().takeIf { it.isFile }?.reader()?.use { load(it) } }

    fun flag(key: String, default: Boolean) = load().getProperty(key)?.trim()?.toBooleanStrictOrNull() ?: default

    /** 스프린트는 가장 짧은 시간을 남긴다 */
    fun submitSprint(ms: Long) = submit("best.sprint", ms) { ms < it }

    /** 점수 모드는 가장 높은 점수를 남긴다 */
    fun submitScore(id: String, score: Int) = submit("best.$id", score.toLong()) { score > it }

    private fun submit(key: String, value: Long, better: (Long) -> Boolean) {
        val p = load()
        val old = p.getProperty(key)?.toLongOrNull()
        if (old != null && !better(old)) return
        p.setProperty(key, value.toString())
        file().parentFile.mkdirs()
        file().writer().use { p.store(it, "tetrig") }
    }
}
