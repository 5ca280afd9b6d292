/*
 * Drives step-by-step playback of a trajectory shown in a Java 3D scene, using a Swing panel of
 * video buttons, an interval field, a step-number field and a slider. The Switch, Alpha and
 * interpolator all come from the trajectory file, and every control works the same way: it sets
 * the interpolator's first and last child indices (or the Switch child directly), then restarts
 * the Alpha at the current time. drawStepNo pushes a given step back out to the text field,
 * slider, energy label and graph, and toggles sliderControl so that moving the slider in code does
 * not feed back into the Switch. reset rebinds the panel to another file's Switch, Alpha and
 * interpolator.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.TrajectoryFile;
import QuavoRia.Tool.GridBagLayoutPanel;
import QuavoRia.Tool.MyLabel;
import QuavoRia.Tool.MyPanel;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.media.j3d.Alpha;
import javax.media.j3d.Switch;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//
// これはビデオボタンを表示するパネルである。
//-------------------------------------------------------------------------

public class VideoControlPanel extends MyPanel {

    /**
     * Action command, tooltip and image base name for each button, in the same order as the
     * TOP..TAIL constants, so buttonName[i] belongs to index i.
     */
    private String[] buttonName = {"top", "back", "reverse", "stop", "play", "forward", "tail"};
    /**
     * Must equal buttonName.length, because the constructor loop indexes buttonName with it.
     */
    private final static int VIDEO_BUTTON_NUM = 7;
    private JButton[] videoButton = new JButton[VIDEO_BUTTON_NUM];
    /**
     * icon holds the normal images, icon_in the pressed images (every button but STOP) and icon_on
     * the active images (only REVERSE and PLAY); the other slots stay null.
     */
    private Icon[] icon = new Icon[VIDEO_BUTTON_NUM];
    private Icon[] icon_in = new Icon[VIDEO_BUTTON_NUM];
    private Icon[] icon_on = new Icon[VIDEO_BUTTON_NUM];

    public static final int TOP = 0;
    public static final int BACK = 1;
    public static final int REVERSE = 2;
    public static final int STOP = 3;
    public static final int PLAY = 4;
    public static final int FORWARD = 5;
    public static final int TAIL = 6;
    /**
     * ANIMATION lies past the last button index and is used only as a playMode value, never as an
     * array index.
     */
    public static final int ANIMATION = 7;

    private JTextField videoIntervalText;
    private JTextField videoStepNoText = new JTextField("0", 3);// テキスト

    private MyLabel energyLabel;

    private JSlider slider;
    /**
     * Last mode passed to alpha.setMode; reverse, back and top use DECREASING_ENABLE, and play,
     * forward, tail and animation use INCREASING_ENABLE.
     */
    private int mode = Alpha.INCREASING_ENABLE;//Alphaのモード
    /**
     * Step last shown by drawStepNo; the action handler checks it against 0 and numStep - 1 to
     * decide whether to light the REVERSE or PLAY button.
     */
    private int switchNo = 0; //カレントのSwitch番号
    /**
     * When false, SliderListener ignores change events, so slider updates made in code do not
     * re-pin the interpolator.
     */
    private boolean sliderControl = true; // スライダーでswitch番号を制御

    /**
     * color1 is every button's resting background, and color2 marks REVERSE or PLAY while it is
     * running.
     */
    private final Color color1 = new Color(255, 255, 40);
    private final Color color2 = new Color(68, 158, 255);
    public int playMode = STOP;
    /**
     * Number of steps in the bound file; valid child indices are 0..numStep-1.
     */
    public int numStep = 0;
    // trajectoryControlWindowと相互に参照
    public TrajectoryControlWindow trajectoryControlWindow;
    private MySwitchValueInterpolator sinterp = null;
    private Alpha alpha;
    private Switch switchGroup;
    private int loopCount = 1;

    //  カレントのstep番号をvideoStepNoTextとスライダーに表示
    public void drawStepNo(int switchNo) {
        // Stores the step so the next button press can tell whether playback already sits at
        // either end.
        this.switchNo = switchNo;
        videoStepNoText.setText(Integer.toString(switchNo));
        // sliderControl is cleared around setValue so the resulting change event does not reset
        // the interpolator range to this one step during playback.
        sliderControl = false;
        slider.setValue(switchNo);
        sliderControl = true;
        // energyLabel exists only for type-0 files; it shows column 0 of this step's data row.
        if (energyLabel != null) {
            energyLabel.setText(
                    Float.toString(trajectoryControlWindow.trajectoryFile.data[switchNo][0]));
        }
        //  カレントstepのグラフを表示
        trajectoryControlWindow.drawCurrentStepGraph(switchNo);

        // 先頭か最後のstepのときはボタンのアイコンを通常に戻す
        if (switchNo == 0) {
            // At step 0 reverse playback has finished, so the REVERSE button goes back to its
            // normal icon and color.
            videoButton[REVERSE].setIcon(icon[REVERSE]);
            videoButton[REVERSE].setBackground(color1);
        }
        // At the last step forward playback has finished, so the PLAY button is restored in the
        // same way.
        if (switchNo == numStep - 1) {
            videoButton[PLAY].setIcon(icon[PLAY]);
            videoButton[PLAY].setBackground(color1);
        }
    }

    ///////////////////////////////////////////////
    // ビデオボタンが押された時に実行される内部クラス
    ///////////////////////////////////////////////
    public class VideoCommand implements ActionListener {

        /**
         * Dispatches on the button's action command, and every branch ends with setAlphaReset so
         * the Alpha restarts from now over the newly set index range.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            String arg = ((JButton) (e.getSource())).getActionCommand();
            // The interval is read on every press, even for buttons that do not use it; text that
            // is not a number throws before any branch runs.
            double interval =
                    new Double(videoIntervalText.getText()).doubleValue();
            if (arg.equals("reverse")) {
                // Reverse plays from the current child down to 0: the range is 0..current and the
                // Alpha decreases.
                playMode = REVERSE;
                // 先頭でない時のみon状態のアイコンにする
                if (switchNo != 0) {
                    videoButton[REVERSE].setIcon(icon_on[REVERSE]);
                    videoButton[REVERSE].setBackground(color2);
                }
                mode = Alpha.DECREASING_ENABLE;
                setReverseIndex();
                setIntervalTime(interval);
                setAlphaMode(mode);
                setAlphaReset();
            } else if (arg.equals("play")) {
                // Play runs from the current child up to numStep-1 with an increasing Alpha.
                playMode = PLAY;
                // 最後でない時のみon状態のアイコンにする
                if (switchNo != numStep - 1) {
                    videoButton[PLAY].setIcon(icon_on[PLAY]);
                    videoButton[PLAY].setBackground(color2);
                }
                mode = Alpha.INCREASING_ENABLE;
                setAlphaMode(mode);
                setPlayIndex();
                setIntervalTime(interval);
                setAlphaReset();
            } else if (arg.equals("back")) {
                // Back moves one step earlier (held at 0) and restores both toggle buttons;
                // setIntervalTime is not called, so the Alpha keeps its previous durations.
                playMode = BACK;
                videoButton[REVERSE].setIcon(icon[REVERSE]);
                videoButton[PLAY].setIcon(icon[PLAY]);
                videoButton[REVERSE].setBackground(color1);
                videoButton[PLAY].setBackground(color1);
                setBackIndex();
                mode = Alpha.DECREASING_ENABLE;
                setAlphaMode(mode);
                setAlphaReset();
            } else if (arg.equals("stop")) {
                // Stop pins the range to the current child and leaves the Alpha mode as it was.
                playMode = STOP;
                videoButton[REVERSE].setIcon(icon[REVERSE]);
                videoButton[PLAY].setIcon(icon[PLAY]);
                videoButton[REVERSE].setBackground(color1);
                videoButton[PLAY].setBackground(color1);
                setStopIndex();
                setAlphaReset();
            } else if (arg.equals("forward")) {
                // Forward moves one step later, held at the last step.
                playMode = FORWARD;
                videoButton[REVERSE].setIcon(icon[REVERSE]);
                videoButton[PLAY].setIcon(icon[PLAY]);
                videoButton[REVERSE].setBackground(color1);
                videoButton[PLAY].setBackground(color1);
                setForwardIndex();
                mode = Alpha.INCREASING_ENABLE;
                setAlphaMode(mode);
                setAlphaReset();
            } else if (arg.equals("top")) {
                // Top jumps to step 0, and tail jumps to step numStep-1.
                playMode = TOP;
                videoButton[REVERSE].setIcon(icon[REVERSE]);
                videoButton[PLAY].setIcon(icon[PLAY]);
                videoButton[REVERSE].setBackground(color1);
                videoButton[PLAY].setBackground(color1);
                setTopIndex();
                mode = Alpha.DECREASING_ENABLE;
                setAlphaMode(mode);
                setAlphaReset();
            } else if (arg.equals("tail")) {
                playMode = TAIL;
                videoButton[REVERSE].setIcon(icon[REVERSE]);
                videoButton[PLAY].setIcon(icon[PLAY]);
                videoButton[REVERSE].setBackground(color1);
                videoButton[PLAY].setBackground(color1);
                setTailIndex();
                mode = Alpha.INCREASING_ENABLE;
                setAlphaMode(mode);
                setAlphaReset();
            }
        }
    }

/*  --アニメーションファイルを作成--  */

    public void createAnimationFile(File file) {
        // Asks the scene viewer to save images under the chosen path with prefix "image", then
        // plays the whole trajectory once at one second per step.
        playMode = ANIMATION;
        loopCount = 1;
        trajectoryControlWindow.viewer.getSceneViewer()
                .startSaveImagefiles(file.getPath(), "image");
        // setAnimationIndex overrides the range set just before it, and also rewinds the Switch to
        // child 0, so the step durations computed next start from the first step.
        setTopIndex();
        setAnimationIndex();
        mode = Alpha.INCREASING_ENABLE;
        setAlphaMode(mode);
        // Shows 1 in the interval field to match the forced timing; for example, with 50 steps and
        // child 0 the increasing duration is 1000*1*50 = 50000 ms.
        videoIntervalText.setText("1");
        setIntervalTime(1);
        setAlphaReset();
    }

/*  --コンストラクタ--  */

    public VideoControlPanel(TrajectoryControlWindow trajectoryControlWindow) {

        this.trajectoryControlWindow = trajectoryControlWindow;

        // ビデオコントロール操作で呼び出されるインナークラスをインスタンス化
        VideoCommand videoCommand = new VideoCommand();

        // Loads each button's images from the classpath under /QuavoRia/images/ as name.gif,
        // name_in.gif and, for REVERSE and PLAY only, name_on.gif.
        for (int i = 0; i < VIDEO_BUTTON_NUM; i++) {
            icon[i] = new ImageIcon(getClass()
                    .getResource("/QuavoRia/images/" + buttonName[i] + ".gif"));
            if (i != STOP) icon_in[i] = new ImageIcon(getClass().getResource(
                    "/QuavoRia/images/" + buttonName[i] + "_in.gif"));
            if (i == REVERSE || i == PLAY) {
                icon_on[i] = new ImageIcon(getClass().getResource(
                        "/QuavoRia/images/" + buttonName[i] + "_on.gif"));
            }

            videoButton[i] = new JButton();
            videoButton[i].setToolTipText(buttonName[i]);
            videoButton[i].setActionCommand(buttonName[i]);
            videoButton[i].setBackground(color1);
            videoButton[i].setIcon(icon[i]);
            videoButton[i].setMargin(new Insets(-1, -1, -1, -1));

            // STOP has no _in image, so it shows its normal icon while pressed.
            if (i == STOP) {
                videoButton[i].setPressedIcon(icon[i]);
            } else {
                videoButton[i].setPressedIcon(icon_in[i]);
            }
            // All seven buttons share one VideoCommand, which tells them apart by action command.
            videoButton[i].addActionListener(videoCommand);
        }

        JLabel intervalLabel = new JLabel(
                MyResourceBundle.getResourceString("VideoControlPanel.intervalTime"));
        JLabel stepsLabel = new JLabel(
                MyResourceBundle.getResourceString("VideoControlPanel.stepNo"));

        // Default playback interval of 0.1 seconds per step.
        videoIntervalText = new JTextField("0.1", 3);
        setLayout(new java.awt.BorderLayout());
        // エネルギーファイルの場合にはエネルギーのラベルを表示する
        if (trajectoryControlWindow.trajectoryFile.type == 0) {
            energyLabel = new MyLabel();
            GridBagLayoutPanel energyPanel = new GridBagLayoutPanel();
            energyPanel.layoutObject(new MyLabel(
                            MyResourceBundle.getResourceString("VideoControlPanel.energy")), 0,
                    0, 1, 1, 1., .0);
            energyPanel.layoutObject(energyLabel, 1, 0, 1, 1, 1., .0);
            energyPanel.layoutObject(new JSeparator(), 0, 1, 0, 1, 1., .0);
            add(energyPanel, BorderLayout.NORTH);
        }
        // step番号が入力されたときにそのstepの場面を表示する
        videoStepNoText.addActionListener(new returnListener(this));
        GridBagLayoutPanel buttonPanel = new GridBagLayoutPanel();
        buttonPanel.layoutObject(videoButton[TOP], 0, 0, 10, 5, 1, 0);
        buttonPanel.layoutObject(videoButton[TAIL], 20, 0, 10, 5, 1, 0);
        buttonPanel.layoutObject(videoButton[REVERSE], 0, 5, 10, 5, 1, 0);
        buttonPanel.layoutObject(videoButton[STOP], 10, 5, 10, 5, 1, 0);
        buttonPanel.layoutObject(videoButton[PLAY], 20, 5, 10, 5, 1, 0);
        buttonPanel.layoutObject(videoButton[BACK], 0, 10, 10, 5, 1, 0);
        buttonPanel.layoutObject(videoButton[FORWARD], 20, 10, 10, 5, 1, 0);
        buttonPanel.layoutObject(intervalLabel, 5, 15, 15, 5, 1, 0);
        buttonPanel.layoutObject(videoIntervalText, 20, 15, 10, 5, 1, 0);
        buttonPanel.layoutObject(stepsLabel, 5, 20, 15, 5, 1, 0);
        buttonPanel.layoutObject(videoStepNoText, 20, 20, 10, 5, 1, 0);

        // numStep is read before the slider is built, because the slider's range is 0..numStep-1.
        numStep = trajectoryControlWindow.trajectoryFile.stepNum;
        switchGroup = trajectoryControlWindow.trajectoryFile.getTrajectoryRoot();
        alpha = trajectoryControlWindow.trajectoryFile.getAlpha();
        sinterp = trajectoryControlWindow.trajectoryFile.getInterpolator();
        // The interpolator is enabled so the Alpha drives the Switch from the start.
        sinterp.setEnable(true);
        slider = new JSlider(0, numStep - 1, 0);
        slider.setPaintTicks(true);
        // Integer division: with 101 steps the major ticks fall every 50, giving labels at 0, 50
        // and 100.
        slider.setMajorTickSpacing((int) (numStep / 2));
        slider.setPaintTrack(true);
        slider.setPaintLabels(true);
        slider.addChangeListener(new SliderListener());
        buttonPanel.layoutObject(slider, 0, 25, 0, 1, 1, 0);
        add(buttonPanel, BorderLayout.CENTER);
    }

    //  モディファイ------------------------------------
    public void reset(TrajectoryFile trajectoryFile) {
        // Rebinds the panel to another file's switch, alpha and interpolator, then restarts the
        // alpha. The slider maximum is updated to the new file's last step.
        numStep = trajectoryFile.stepNum;
        // Lowering the maximum below the current value moves the slider, so the listener is muted
        // to keep that move from changing the Switch.
        sliderControl = false;
        slider.setMaximum(numStep - 1);
        sliderControl = true;
        switchGroup = trajectoryFile.getTrajectoryRoot();
        alpha = trajectoryFile.getAlpha();
        sinterp = trajectoryFile.getInterpolator();
        sinterp.setEnable(true);
        setAlphaReset();
    }

    ///////////////////////////////////////////////////////
// TextField Acitionハンドラー
// このテキストに有効な数値が入力された場合にstepのswitchを切り替える
    static class returnListener extends AbstractAction {
        private final VideoControlPanel videoControlPanel;

        returnListener(VideoControlPanel vcp) {
            videoControlPanel = vcp;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JTextField textField = (JTextField) e.getSource();
            // Non-integer text throws NumberFormatException here; values out of range are clamped
            // later by setIndex.
            int index = Integer.parseInt(textField.getText());
            videoControlPanel.setIndex(index);
        }
    }

    /**
     * Clamps to 0..numStep-1 (with 100 steps, 250 becomes 99 and -3 becomes 0), then pins first
     * and last to the same index and sets the Switch directly so the step shows at once.
     */
    private void setIndex(int index) {
        if (index < 0) {
            index = 0;
        }
        if (index > numStep - 1) {
            index = numStep - 1;
        }
        sinterp.setFirstChildIndex(index);
        sinterp.setLastChildIndex(index);
        switchGroup.setWhichChild(index);
    }

/*  --ビデオボタン用の子スイッチ番号設定--  */

    //Stopモード
    private void setStopIndex() {
        // Stop: both ends equal the current child, so the interpolator holds the visible step.
        sinterp.setFirstChildIndex(switchGroup.getWhichChild());
        sinterp.setLastChildIndex(switchGroup.getWhichChild());
    }

    //Playモード
    private void setPlayIndex() {
        // Play: from the current child through the last step.
        sinterp.setFirstChildIndex(switchGroup.getWhichChild());
        sinterp.setLastChildIndex(numStep - 1);
    }

    //Reverseモード
    private void setReverseIndex() {
        // Reverse: from 0 through the current child, swept downward by the decreasing Alpha.
        sinterp.setFirstChildIndex(0);
        sinterp.setLastChildIndex(switchGroup.getWhichChild());
    }

    //Topモード
    private void setTopIndex() {
        sinterp.setFirstChildIndex(0);
        sinterp.setLastChildIndex(0);
    }

    //Tailモード
    private void setTailIndex() {
        sinterp.setFirstChildIndex(numStep - 1);
        sinterp.setLastChildIndex(numStep - 1);
    }

    //Forwardモード
    private void setForwardIndex() {
        // Forward: one child past the current one; at the last step (99 of 100) it stays at 99.
        if (switchGroup.getWhichChild() != numStep - 1) {
            sinterp.setFirstChildIndex(switchGroup.getWhichChild() + 1);
            sinterp.setLastChildIndex(switchGroup.getWhichChild() + 1);
        } else {
            sinterp.setFirstChildIndex(switchGroup.getWhichChild());
            sinterp.setLastChildIndex(switchGroup.getWhichChild());
        }
    }

    //Backモード
    private void setBackIndex() {
        // Back: one child before the current one; at child 0 it stays at 0.
        if (switchGroup.getWhichChild() != 0) {
            sinterp.setFirstChildIndex(switchGroup.getWhichChild() - 1);
            sinterp.setLastChildIndex(switchGroup.getWhichChild() - 1);
        } else {
            sinterp.setFirstChildIndex(switchGroup.getWhichChild());
            sinterp.setLastChildIndex(switchGroup.getWhichChild());
        }
    }

    //アニメーションのswitch設定
    private void setAnimationIndex() {
        // The Switch is rewound before the range is set, so setIntervalTime sees child 0 and gives
        // the full duration.
        switchGroup.setWhichChild(0);
        sinterp.setFirstChildIndex(0);
        sinterp.setLastChildIndex(numStep - 1);
        sinterp.setAnimationInit();
    }

/*  --ビデオボタン用のAlpha設定--  */

    //Alphaのモードを設定
    private void setAlphaMode(int mode) {
        alpha.setMode(mode);
    }

    //Alpha Playモード(リセット)
    private void setAlphaReset() {
        // Restarting at the current time with the stored loop count starts the newly configured
        // range from its beginning.
        alpha.setLoopCount(loopCount);
        alpha.setStartTime(System.currentTimeMillis());
    }

    //Alpha Playモード インターバルタイムを設定
    public void setIntervalTime(double time) {
        // Durations scale with the steps left in each direction: with 100 steps, child 40 and 0.1
        // s, increasing gives 1000*0.1*60 = 6000 ms and decreasing gives 1000*0.1*41 = 4100 ms.
        alpha.setStartTime(System.currentTimeMillis());
        alpha.setIncreasingAlphaDuration(
                (int) (1000 * time * (numStep - switchGroup.getWhichChild())));
        alpha.setDecreasingAlphaDuration(
                (int) (1000 * time * (1 + switchGroup.getWhichChild())));
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        // The new count takes effect at the next setAlphaReset, not right away.
        this.loopCount = loopCount;
    }

    //----------------------------------------------------------------
//テスト用mainメソッド
    public static void main(String[] args) {
        JFrame frame = new JFrame("main");
        frame.getContentPane().add(new VideoControlPanel(null));

        frame.pack();
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    //スライダーで選ばれたswitchを設定
    private class SliderListener implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
            // Only slider moves made by the user reach this point; each one pins the interpolator
            // and Switch to the chosen step.
            if (sliderControl) {
                JSlider source = (JSlider) e.getSource();
                int value = source.getValue();
                sinterp.setFirstChildIndex(value);
                sinterp.setLastChildIndex(value);
                switchGroup.setWhichChild(value);
            }
        }
    } //class SliderListener
}
