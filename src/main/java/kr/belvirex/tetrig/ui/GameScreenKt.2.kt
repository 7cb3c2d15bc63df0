package kr.belvirex.tetrig.ui
