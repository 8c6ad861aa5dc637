package com.dravezo.rasul_allah.Encapsolation

import java.io.Serializable

/**
 * One question of a level and its answer. Serializable because ShowLevel puts a list of them into
 * the Intent that opens ShowLevelQuestion.
 */
class LevelQuestion(val question: String, val answer: String) : Serializable
