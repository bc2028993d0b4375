package app.random

import java.util.Random
import kotlin.math.floor

private val random = Random()

/**
 * 获取随机数，结果位于较小值（含）与较大值加一（不含）之间。
 *
 * @param from 随机数范围的一端。
 * @param to 随机数范围的另一端。
 */
fun randomFloat(from: Float, to: Float): Float {
    val (lowest, highest) = orderedRange(from, to)
    // The span is widened by one so flooring can reach the top value. For 2..5 this gives [2,
    // 6), which randomInt floors to 2 through 5.
    return lowest + (highest - lowest + 1) * random.nextFloat()
}

/**
 * Equal ends keep their given order.
 */
fun <T : Number> orderedRange(from: T, to: T): Pair<T, T> =
    if (from.toFloat() > to.toFloat()) {
        // 第一个值较大时，交换两者
        Pair(to, from)
    } else {
        Pair(from, to)
    }

/**
 * 获取从指定范围（包括最低值和最高值）内的随机数。
 *
 * @param from 随机数范围的一端。
 * @param to 随机数范围的另一端。
 */
fun randomInt(from: Int, to: Int): Int =
    floor(randomFloat(from.toFloat(), to.toFloat())).toInt()

/**
 * 返回当前时间的毫秒数。
 */
fun currentTimeMillis() =
    System.currentTimeMillis()
