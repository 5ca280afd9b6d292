/*
 * A window around a TextAssignPanel with a file menu. The menu loads a .t3d file into the panel,
 * saves the panel's entries to a file, or hides the window. The window is sized to its content and
 * placed at the top right of the screen. setNewTextPosition passes position updates from the
 * viewer through to the panel.
 */
package QuavoRia.Viewer;

import QuavoRia.QuavoRiaFile.Text3DFile;
import QuavoRia.Common.BaseWindow;
import QuavoRia.Tool.ExampleFileFilter;
import QuavoRia.Tool.MyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.media.j3d.TransformGroup;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileFilter;

/**
 * 3D Text を設定するウインドウ
 */
public class TextAssignWindow extends BaseWindow {

	private QuavoRiaViewer viewer;
	private TextAssignPanel assignPanel;
	private JFileChooser openFileChooser;
	private JFileChooser saveFileChooser;

	public TextAssignWindow( QuavoRiaViewer viewer ) {

		super( MyResourceBundle.getResourceString( "TextAssignWindow.Title" ) );

		this.viewer = viewer;
		// The base window's message panel is taken off the content pane, so only the main panel
		// with the text editor stays.
		getContentPane().remove( messagePanel );

		// FileChooserの作成
		ExampleFileFilter filter = new ExampleFileFilter( "t3d", "ABINIT-MP 3D Text file" );

		// The t3d filter is offered, but the chooser's initial filter is selected again
		// afterwards, so the dialog opens on its default view rather than on t3d files only.
		openFileChooser		= new JFileChooser( "." );
		FileFilter IdFilter = openFileChooser.getFileFilter();
		openFileChooser.addChoosableFileFilter( filter );
		openFileChooser.setFileFilter( IdFilter );
		openFileChooser.setPreferredSize( new Dimension(500, 500) );
		
		// A separate chooser for saving keeps its own current directory, apart from the one used
		// for opening.
		saveFileChooser		= new JFileChooser( "." );
		IdFilter = saveFileChooser.getFileFilter();
		saveFileChooser.addChoosableFileFilter( filter );
		saveFileChooser.setFileFilter( IdFilter );
		saveFileChooser.setPreferredSize( new Dimension(500, 500) );

		// The file menu items are handled by fileListener, which tells them apart by the first
		// character of the action command.
		getJMenuBar().add( addMenuItem( "TextAssignWindow.fileMenuTitle", "TextAssignWindow.fileMenu", new fileListener(this) ) );

		assignPanel = new TextAssignPanel( viewer );
		mainPanel.setLayout( new BorderLayout() );
		mainPanel.add( assignPanel, BorderLayout.CENTER );
		pack();

		// 位置は右上端とする
		Dimension size = getSize();
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Screen widths over 2000 are halved before placing the window: 3840 becomes 1920, so the
		// window's left edge is at 1920 minus its width.
		if ( d.width > 2000 ) d.width /= 2;
		// Ten pixels are added to the packed height.
		setBounds( d.width - size.width, 0, size.width, size.height + 10 );

		addComponentListener( new ComponentListener() {
			public void componentHidden( ComponentEvent e ) {

				return;

			} // End of componentHidden(ComponentEvent)

			public void componentMoved( ComponentEvent e ) {

				return;

			} // End of componentMoved(ComponentEvent)

			public void componentResized( ComponentEvent e ) {

				return;

			} // End of componentResized(ComponentEvent)

			public void componentShown( ComponentEvent e ) {

				return;

			} // End of componentShown(ComponentEvent)
		});

	} // End of TextAssignWindow(QuavoRiaViewer)



	public void setNewTextPosition( float x, float y, TransformGroup tg ) {

		assignPanel.setNewTextPosition( x, y, tg );

	} // End of setNewTextPosition(float, float, TransformGroup)
	
	static class fileListener extends AbstractAction {

		private final TextAssignWindow outer;


		fileListener( TextAssignWindow wnd ) {

			outer = wnd;

			return;

		} // End of fileListener(TextAssignWindow)


		public void actionPerformed( ActionEvent event ) {
			// The first character of the action command is compared with the mnemonics of the file
			// menu resource strings: index 0 opens, 1 saves and 2 hides the window.
			String command	= ( (JMenuItem)event.getSource() ).getActionCommand();
			String[] fileM	= MyResourceBundle.getResourceStringsWithoutSeparator( "TextAssignWindow.fileMenu" );
			char ch			= command.charAt( 0 );

			if ( outer.getNemonic( fileM[0] ) == ch ) {
				// An approved file is read by the Text3DFile constructor, and its entries replace
				// the panel's through setText.
				if ( outer.openFileChooser.showOpenDialog( null ) == JFileChooser.APPROVE_OPTION ) {
					String fileName	= outer.openFileChooser.getSelectedFile().getPath();
					Text3DFile t3dFile = new Text3DFile( fileName );
					// 3D Textファイルを読み込みに成功したときのみ実行する
					if ( t3dFile.text3DDataVector != null ) outer.assignPanel.setText( t3dFile.text3DDataVector );
				}
			}
			else if ( outer.getNemonic( fileM[1] ) == ch ) {
				if ( outer.saveFileChooser.showSaveDialog( null ) == JFileChooser.APPROVE_OPTION ) {
					String fileName = outer.saveFileChooser.getSelectedFile().getPath();
					// ".t3d" is added only when the file name itself has no dot; dots in
					// directory names do not matter.
					if ( outer.saveFileChooser.getSelectedFile().getName().lastIndexOf( "." ) == -1 ) {
						fileName = fileName + ".t3d";
					}
					// The panel's current vector is what gets written.
					Text3DFile t3d = new Text3DFile( outer.assignPanel.text3DDataVector );
					t3d.saveFile( fileName );
				}
			}
			else if ( outer.getNemonic( fileM[2] ) == ch ) outer.setVisible( false );

			return;

		} // End of actionPerformed(ActionEvent)
	} // End of fileListener class


	public static void main( String[] argv ) {

		TextAssignWindow tw = new TextAssignWindow( null );
		tw.setVisible( true );
		tw.setMain();

		return;

	} // End of main(String[])


} // End of TextAssignWindow class
