/*
 * Frames a single-channel EEG byte stream in two ways. process keeps its state in this object: it
 * expects three head bytes, seventeen payload bytes, one check byte and three tail bytes, then
 * passes the payload to its callback, and it restarts on any mismatch. dealSingleData keeps no
 * state here; the caller owns both caches and must pass the same lists on every call.
 */
package cn.allenex.affectivesdk.utils

object SingleChannelEEGUtil {
    const val SINGLE_EGG_PCK_START = "BB"
    const val SINGLE_EGG_PCK_CHECK = "77"
    const val SINGLE_EGG_PCK_END = "EE"
    private val singleEegPckHeadInt: Int by lazy {
        Integer.parseInt(SINGLE_EGG_PCK_START, 16)
    }
    private val singleEegPckCheckInt: Int by lazy {
        Integer.parseInt(SINGLE_EGG_PCK_CHECK, 16)
    }
    private val singleEegPckEndInt: Int by lazy {
        Integer.parseInt(SINGLE_EGG_PCK_END, 16)
    }
    var start = false
    private const val MASK_STEP = 1
    private const val MASK_DEFAULT = 0
    private const val MASK_SINGLE_CHANNEL_EEG_HEAD_START = 1
    private const val MASK_SINGLE_CHANNEL_EEG_HEAD_END = 4
    /**
     * mask is one-hot: each byte after the first shifts it left once, so bit n marks the n-th byte
     * of a frame, counting from zero; bit 20 is therefore the check byte.
     */
    private const val MASK_SINGLE_CHANNEL_EEG_CHECK = 1 shl 20
    private const val MASK_SINGLE_CHANNEL_EEG_TAIL_START = 1 shl 21
    private const val MASK_SINGLE_CHANNEL_EEG_TAIL_END = 1 shl 23
    private var mask: Int = 0
    private val data = arrayListOf<Int>()

    /**
     * Feed bytes in stream order. Example: BB sets bit 0, bits 1 and 2 must be BB, bits 3 to 19 go
     * into data, bit 20 must be 77, and bits 21 to 23 must be EE, with delivery at bit 23.
     */
    fun process(byteInt: Int, appendDataList: (List<Int>) -> Unit ) {
        if (byteInt == singleEegPckHeadInt && !start) {
            mask = MASK_SINGLE_CHANNEL_EEG_HEAD_START
            start = true
            return
        }
        if (!start) {
            mask = MASK_DEFAULT
            return
        }
        mask = mask shl MASK_STEP
        // 每个包头头部校验
        if (MASK_SINGLE_CHANNEL_EEG_HEAD_START <= mask && mask <= MASK_SINGLE_CHANNEL_EEG_HEAD_END) {
            if (byteInt != singleEegPckHeadInt) {
                LogHelper.d("包头校验 出错 byteInt $byteInt is not ${singleEegPckHeadInt} ")
                // The mismatched byte is dropped, not re-tested as a head, so framing resumes only
                // at a later head byte.
                reset()
                return
            }
        }
        if ((MASK_SINGLE_CHANNEL_EEG_HEAD_END shl MASK_STEP) <= mask && mask < MASK_SINGLE_CHANNEL_EEG_CHECK) {
            data.add(byteInt)
        }
        // 校验位校验
        if (mask and MASK_SINGLE_CHANNEL_EEG_CHECK == MASK_SINGLE_CHANNEL_EEG_CHECK) {
            if (byteInt != singleEegPckCheckInt) {
                LogHelper.d("校验位校验 出错 byteInt $byteInt is not ${singleEegPckCheckInt} ")
                reset()
                return
            }
        }
        // 每个包尾尾部校验
        if (MASK_SINGLE_CHANNEL_EEG_TAIL_START <= mask && mask <= MASK_SINGLE_CHANNEL_EEG_TAIL_END) {
            if (byteInt != singleEegPckEndInt) {
                LogHelper.d("包尾校验 出错 byteInt $byteInt is not ${singleEegPckEndInt} ")
                reset()
                return
            }
        }
        if (mask and MASK_SINGLE_CHANNEL_EEG_TAIL_END == MASK_SINGLE_CHANNEL_EEG_TAIL_END) {
            appendDataList(data)
            reset()
        }
    }

    private fun reset() {
        data.clear()
        start = false
        mask = 0
    }

    /**
     * Holds head runs and check-plus-tail runs back as delimiters. A run that breaks off early is
     * released through appendDataList, and any other byte goes to appendData.
     */
    fun dealSingleData(
        byteInt: Int,
        headCache: MutableList<Int>,
        endCache: MutableList<Int>,
        appendData: (Int) -> Unit,
        appendDataList: (List<Int>) -> Unit
    ) {
        if (byteInt == singleEegPckHeadInt) {
            if (endCache.isNotEmpty()) {
                appendDataList(endCache)
                endCache.clear()
            }
            headCache.add(byteInt)
            if (headCache.size == 3) {
                headCache.clear()
            }
            return
        } else if (headCache.isNotEmpty()) {
            appendDataList(headCache)
            headCache.clear()
        }

        if (byteInt == singleEegPckCheckInt) {
            if (endCache.isNotEmpty()) {
                appendDataList(endCache)
                endCache.clear()
            }
            endCache.add(byteInt)
            return
        } else if (byteInt == singleEegPckEndInt && endCache.isNotEmpty()) {
            endCache.add(byteInt)
            // A check byte plus three tail bytes is a full trailer and is discarded; for example,
            // 77 EE 05 releases [77, EE] and then 05.
            if (endCache.size == 4) {
                endCache.clear()
            }
            return
        } else if (endCache.isNotEmpty()) {
            appendDataList(endCache)
            endCache.clear()
        }
        appendData(byteInt)
    }
}
