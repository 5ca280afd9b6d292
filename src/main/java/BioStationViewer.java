/*
 * Starts the viewer application. It sets US English as the default locale, builds a
 * QuavoRiaViewer, then walks the command-line arguments left to right; each option may print text,
 * open files, load preferences or set display flags. Display settings are static fields of
 * DisplayPreference, and the last viewer assigned is made visible at the end.
 */
import QuavoRia.Tool.MyResourceBundle;
import QuavoRia.Viewer.QuavoRiaViewer;
import QuavoRia.Viewer.DisplayPreference;

import java.util.Locale;

public class BioStationViewer {

    public static void main(String[] args) {

        QuavoRiaViewer viewer = null;

        // デフォルトのロケールを英語に指定する。
        Locale.setDefault(new Locale("en", "US"));

        // QuavoRiaViewer を生成する。
        viewer = new QuavoRiaViewer();

        // コマンド行引数の処理
        if (args.length > 0) {
            int i = 0;
            // Each branch advances i itself, because -f and -p also consume the arguments that
            // follow them.
            while (i < args.length) {
                // The version is printed without exiting, so any later options are still
                // processed.
                if (args[i].equals("-v")) {  // バージョンを表示する。
                    System.out.println(
                        MyResourceBundle.getResourceString("QuavoRiaViewer.Title") + " Version "
                        + "5.01" + " " + "2004/10/27 13:00"
                    );
                    i += 1;
                } else if (args[i].equals("-f")) {  // 入力ファイルの指定
                        // Step past -f; the loop below stops at the first argument starting with
                        // "-", so "-f a.pdb b.pdb -v" opens two files and leaves i on -v.
                        i += 1;
                        if (viewer == null) {   // QuavoRiaViewer を生成する。
                            viewer = new QuavoRiaViewer();
                        }
                        // 次のフラグに到達するまでファイル名を取得する。
                        for (; i < args.length && !args[i].startsWith( "-"); i++) {
                            viewer.openFile( args[i]);
                        }
                } else if (args[i].equals("-glassless")) {  // ３次元表示の指定
                    // The flag is set and a fresh viewer then replaces the earlier one; files
                    // opened by an earlier -f stay with the replaced instance.
                    DisplayPreference.glassless = true;
                    // QuavoRiaViewer を生成する。
                    viewer = new QuavoRiaViewer();
                    // 表示解像度と回転速度の設定
                    DisplayPreference.BALL_RESOLUTION = 8;
                    DisplayPreference.STICK_RESOLUTION = 8;
                    DisplayPreference.CPK_RESOLUTION = 16;
                    DisplayPreference.CA_TUBE_RESOLUTION = 8;
                    DisplayPreference.ROTATION_SPEED = 40000;
                    i += 1;
                } else if (args[i].equals("-stereo")) {   // ステレオ表示
                    DisplayPreference.stereo = true;
                    // QuavoRiaViewer を生成する。
                    viewer = new QuavoRiaViewer();
                    i += 1;
                } else if (args[i].equals("-p")) {  // 環境設定ファイル
                    // Step past -p; if no name follows or the file cannot be opened, nothing is
                    // applied to the viewer.
                    i += 1;
                    // The viewer was built before, so the file's background, projection and
                    // rotation speed are applied to it as the Preference window does.
                    if (i < args.length && DisplayPreference.openFile(args[i])) {
                        viewer.setBackgroundColor(DisplayPreference.backgroundColor);
                        viewer.setProjection(DisplayPreference.PROJECTION);
                        viewer.setRotationSpeed();
                    }
                    // Step over the preference file name; unlike -f, only one name is taken.
                    i += 1;
                } else if (args[i].equals("-h")) {  // ヘルプの表示
                    System.out.println("Usage : java -jar BioStation.jar");
                    System.out.println("    -h  : display help");
                    System.out.println("    -v  : display version");
                    System.out.println("    -f filenames : open file");
                    System.out.println("    -p filenames : open preference file");
                    i += 1;
                } else {    // エラーメッセージの表示
                    // An unknown option ends the program with exit status 0 before any viewer is
                    // shown.
                    System.out.println("Illegal option " + args[i]);
                    System.out.println("Usage : java QuavoRiaMain");
                    System.out.println("    -h  : display help");
                    System.out.println("    -v  : display version");
                    System.out.println("    -f filenames : open file");
                    System.out.println("    -p filenames : open preference file");
                    i += 1;
                    System.exit( 0);
                }
            }
        }

        // Whichever viewer was assigned last is shown, so a later -glassless or -stereo decides
        // the visible instance.
        if (viewer == null) {   // QuavoRiaViewer を生成する。
            viewer = new QuavoRiaViewer();
        }

        // ビューアを表示する。
        viewer.setVisible( true);
    }

}
