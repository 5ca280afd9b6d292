/*
 * Shows a block of text in a read-only, monospaced scrolling window placed at the right edge of
 * the screen, with a File menu for saving the text or hiding the window. The menu is built from
 * resource keys, and fileListener finds which item was chosen by comparing the first character of
 * the action command with mnemonics taken from the same resource strings.
 */
package QuavoRia.Common;

import QuavoRia.Tool.ExampleFileFilter;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ViewText extends BaseWindow {
	private JTextArea textarea;

	public ViewText(String title, String text) {
		super(title);

		JMenu filemen = addMenuItem("ViewText.fileMenuTitle",
				"ViewText.fileMenu", new fileListener(this));
		getJMenuBar().add(filemen);

		textarea = new JTextArea(text);
		textarea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		JScrollPane textareaScrollPane = new JScrollPane(textarea);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The scroll pane's preferred height is 80% of the screen height minus 50; on a
		// 1080-pixel-high screen that is 814. Because pack runs after setBounds, these preferred
		// sizes decide the final window size, and setBounds supplies only the position.
		textareaScrollPane.setPreferredSize(new Dimension(230, (int) (0.8 * screenSize.height) - 50));
		textarea.setEditable(false);

		Container cantena = getContentPane();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(textareaScrollPane, BorderLayout.CENTER);
		// The message panel is removed from the content pane, so this window only shows the text
		// area.
		cantena.remove(messagePanel);

		textareaScrollPane.getVerticalScrollBar().setValue(0);
		textareaScrollPane.getHorizontalScrollBar().setValue(0);

		setBounds(screenSize.width - 250, 0, 250, (int) (0.8 * screenSize.height));
		pack();
		setVisible(true);
	}

	static class fileListener extends AbstractAction {
		private final ViewText owner;

		fileListener(ViewText o) {
			owner = o;
		}

		public void actionPerformed(ActionEvent e) {
			JMenuItem src = ((JMenuItem) e.getSource());
			String cmd = src.getActionCommand();
			String[] fileMenuNames = MyResourceBundle
					.getResourceStrings("ViewText.fileMenu");
			// An empty action command throws StringIndexOutOfBoundsException here.
			char nemonic = cmd.charAt(0);

			if (owner.getNemonic(fileMenuNames[0]) == nemonic) // SaveAs
			{
				JFileChooser fchooser = new JFileChooser(".");
				fchooser.setFileFilter(new ExampleFileFilter("txt",
						"Text file"));
				fchooser.setLocale(Locale.US);
				fchooser.setPreferredSize(new Dimension(500, 500));

				int ret = fchooser.showSaveDialog(null);
				if (ret == JFileChooser.APPROVE_OPTION) {
					String name = fchooser.getSelectedFile().getPath();

					// .txt is added only when the file name has no dot; a dot in a folder name
					// does not count.
					if (fchooser.getSelectedFile().getName().lastIndexOf(".") == -1)
						name = name.concat(".txt");

					try {
						FileOutputStream output = new FileOutputStream(name);
						PrintStream prn = new PrintStream(output);

						prn.print(owner.textarea.getText());
						prn.close();
						// PrintStream does not throw IOException on write failures, so checkError
						// is the only way to detect a failed write; the catch below handles cases
						// where the file cannot be opened.
						if (prn.checkError())
							owner.addMessageln("Save failed !! \n" + name);

					} catch (Exception e1) {
						owner.addMessageln("Save failed !! \n"
								+ e1.getMessage());
					}
				}
			} else if (owner.getNemonic(fileMenuNames[1]) == nemonic) // Exit
			{
				// Only hides the window; it is not disposed, and setVisible(true) would show it
				// again with its text.
				owner.setVisible(false);
			}
		}
	}

	public static void main(String[] args) {
		// The first argument is used as both the title and the displayed text.
		new ViewText(args[0], args[0]);
	}
}
