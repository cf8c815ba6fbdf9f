package com.torrara.archive.common.utils

/** Makes a stable display name from a user id, for users who have not set a nickname. */
object NicknameGenerator {
    private val adjectives = listOf("快乐的", "安静的", "勇敢的", "温柔的", "机智的", "闪亮的", "慵懒的", "热情的")
    private val nouns = listOf("星星", "云朵", "小猫", "月亮", "海豚", "清风", "松鼠", "橘子")

    fun generate(id: String): String {
        val h = id.hashCode() and Int.MAX_VALUE
        return adjectives[h % adjectives.size] + nouns[h / adjectives.size % nouns.size] + id.takeLast(4)
    }
}
