/*
 * Game modes: id is the command-line name, and title is a display label.
 */
package kr.belvirex.tetrig.game

enum class Mode(val id: String, val title: String) {
    Sprint("sprint", "SPRINT 40L"),
    TimeAttack("timeattack", "TIME ATTACK 2:00"),
    Endless("endless", "ENDLESS"),
}
