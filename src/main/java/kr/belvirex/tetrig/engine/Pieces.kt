package kr.belvirex.tetrig.engine

// 스폰 상태의 칸 (x, y 숫자 쌍, y는 위로 증가), 회전 상자 크기는 I 4, O 2, 나머지 3
private val SPAWN = mapOf(
    'I' to "02122232", 'O' to "00100111", 'T' to "01112112", 'S' to "01111222",
    'Z' to "02121121", 'J' to "02011121", 'L' to "22011121",
)

/** 일곱 피스의 회전 상태 0..3 (스폰에서 시계 방향), 각 칸은 [x, y] */
val STATES: Map<Char, List<List<IntArray>>> = SPAWN.mapValues { (t, s) ->
    val n = when (t) { 'I' -> 4; 'O' -> 2; else -> 3 }
    val spawn = s.chunked(2).map { intArrayOf(it[0] - '0', it[1] - '0') }
    // 시계 방향 90°: (x, y) -> (y, n - 1 - x)
    generateSequence(spawn) { st -> st.map { intArrayOf(it[1], n - 1 - it[0]) } }.take(4).toList()
}

private fun offsets(vararg v: Int) = v.toList().chunked(2)

// SRS 오프셋 (상태 0, R, 2, L): 킥 = 이전 상태 오프셋 − 새 상태 오프셋 (첫 항 기준)
private val JLSTZ = listOf(
    offsets(0, 0, 0, 0, 0, 0, 0, 0, 0, 0), offsets(0, 0, 1, 0, 1, -1, 0, 2, 1, 2),
    offsets(0, 0, 0, 0, 0, 0, 0, 0, 0, 0), offsets(0, 0, -1, 0, -1, -1, 0, 2, -1, 2),
)
private val I_OFF = listOf(
    offsets(0, 0, -1, 0, 2, 0, -1, 0, 2, 0), offsets(-1, 0, 0, 0, 0, 0, 0, 1, 0, -2),
    offsets(-1, 1, 1, 1, -2, 1, 1, 0, -2, 0), offsets(0, 1, 0, 1, 0, 1, 0, -1, 0, 2),
)
private val KICK_180 = offsets(0, 0, 1, 0, -1, 0, 0, 1, 0, -1)

/** 회전 from -> to 에서 차례로 시험할 이동 (dx, dy) */
fun kicks(type: Char, from: Int, to: Int): List<List<Int>> {
    if (type == 'O') return offsets(0, 0)
    if ((from + to) % 2 == 0) return KICK_180
    val t = if (type == 'I') I_OFF else JLSTZ
    val base = t[from][0].zip(t[to][0]) { a, b -> a - b }
    return t[from].indices.map { i -> listOf(0, 1).map { t[from][i][it] - t[to][i][it] - base[it] } }
}
