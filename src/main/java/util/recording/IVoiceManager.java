package util.recording;

/**
 * Recording control. Both calls report failure by returning false.
 */
public interface IVoiceManager {
    /**
     * 开始录音
     * @return true: 录音成功 false: 录音失败
     */
    boolean start();

    /**
     * 结束录音
     * @return true:录音完成 false: 录音失败
     */
    boolean stop();
}
