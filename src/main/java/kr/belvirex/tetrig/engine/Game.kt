package kr.belvirex.tetrig.engine

import kotlin.random.Random

/** 떨어지는 피스: 종류, 회전 상태, 회전 상자의 왼쪽 아래 위치 */
data class Piece(val type: Char, val rot: Int, val x: Int, val y: Int)

/** 보드 규칙: 10열, 0행이 바닥, 20행 위로 숨은 4행; 시드 7-bag, 이동/회전/락/줄 지우기/홀드 */
class Game(seed: Int) {
    val board = Array(24) { arrayOfNulls<Char>(10) }
    private val rnd = Random(seed)
    private val queue = ArrayDeque<Char>()
    var hold: Char? = null; private set
    private var held = false            // 이번 피스에서 이미 홀드했는지
    var over = false; private set
    lateinit var active: Piece; private set

    init { spawn(next()) }

    fun peekNext(n: Int): List<Char> { fill(n); return queue.take(n) }
    private fun fill(n: Int) { while (queue.size < n) queue += "IOTSZJL".toList().shuffled(rnd) }
    private fun next(): Char { fill(1); return queue.removeFirst() }

    // 보이는 맨 위(19행)에 걸치도록 가운데에 놓는다; 놓을 수 없으면 게임 끝
    private fun spawn(t: Char) { active = Piece(t, 0, if (t == 'O') 4 else 3, if (t == 'O') 18 else 17); if (!fits(active)) over = true }

    fun cells(p: Piece = active) = STATES.getValue(p.type)[p.rot].map { intArrayOf(p.x + it[0], p.y + it[1]) }
    private fun fits(p: Piece) = cells(p).all { (x, y) -> x in 0..9 && y in board.indices && board[y][x] == null }
    private fun put(p: Piece) = fits(p).also { if (it) active = p }

    fun move(dx: Int, dy: Int) = put(active.copy(x = active.x + dx, y = active.y + dy))

    /** turn: 1 시계, -1 반시계, 2 는 180° */
    fun rotate(turn: Int): Boolean {
        val to = (active.rot + turn + 4) % 4
        return kicks(active.type, active.rot, to).any { (dx, dy) -> put(active.copy(rot = to, x = active.x + dx, y = active.y + dy)) }
    }

    /** 바닥/블록까지 떨어질 수 있는 줄 수 (0 이면 땅에 닿음) */
    fun dropDistance(): Int { var d = 0; while (fits(active.copy(y = active.y - d - 1))) d++; return d }
    fun ghostCells() = cells(active.copy(y = active.y - dropDistance()))

    /** 피스를 보드에 쓰고 꽉 찬 줄을 지운 뒤 다음 피스를 꺼낸다; 지운 줄 수를 돌려준다 */
    fun lock(): Int {
        cells().forEach { (x, y) -> board[y][x] = active.type }
        val keep = board.filter { row -> row.any { it == null } }
        for (y in board.indices) board[y] = keep.getOrNull(y) ?: arrayOfNulls(10)
        held = false
        spawn(next())
        return board.size - keep.size
    }

    /** 피스를 보관하거나 보관된 것과 바꾼다, 피스마다 한 번 */
    fun hold(): Boolean {
        if (held) return false
        val h = hold; hold = active.type; held = true
        spawn(h ?: next())
        return true
    }
}
