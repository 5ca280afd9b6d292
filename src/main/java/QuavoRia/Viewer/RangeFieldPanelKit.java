/*
 * Converts residue numbers typed into a JTextField into a sorted, merged list of StartEnd ranges,
 * and converts that list back into text. parseText splits the field into tokens. It pairs "a-b"
 * into a range and turns each lone number into a one-residue range, then hands the list to
 * sortAndMarge. setResidueNo adds one residue to an existing list, merges again and rewrites the
 * field, for example as "3-5 9 ". getResidueData finds a ResidueData by its number, and the viewer
 * field receives parse error messages.
 */
package QuavoRia.Viewer;

import QuavoRia.Common.ResidueData;
import QuavoRia.Tool.GridBagLayoutPanel;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTextField;

public class RangeFieldPanelKit extends GridBagLayoutPanel {
	protected QuavoRiaViewer viewer;

	/**
	 * アミノ酸残基データの取得
	 * 
	 * @param ads
	 * @param residueNo
	 */
	protected ResidueData getResidueData(Vector ads, int residueNo) {
		// Linear search that returns the first element whose no equals residueNo, or null when
		// none matches or the vector is empty.
		ResidueData ad = null;
		int size = ads.size();
		for (int i = 0; i < size; i++) {
			ResidueData ad1 = (ResidueData) ads.get(i);
			if (ad1.no == residueNo) {
				ad = ad1;
				break;
			}
		}

		return ad;
	}

	/**
	 * テキストの解析
	 * 
	 * @param startEnds
	 * @param jtf
	 */
	protected void parseText(Vector startEnds, JTextField jtf) {
		int start = 0;
		String token;
		// The list is cleared first so it holds only ranges from the current text; after a parse
		// error it keeps whatever was added before the failure.
		startEnds.clear();
		String str = jtf.getText();
		// Commas become spaces, so "1,3-5" and "1 3-5" parse the same way.
		str = str.replace(',', ' ');
		str = str.trim();

		try {
			// With returnDelims set to true, "-" comes back as its own token; whitespace
			// delimiters come back too, and nextToken skips them.
			StringTokenizer st = new StringTokenizer(str, " -\n\t\r\f", true);
			while ((token = nextToken(st)) != null) {
				// A "-" closes a range using the pending start: for "3-5", start is 3 and the
				// number after "-" is 5, giving (3,5). Zero marks "no pending number", so start is
				// reset to 0 afterwards.
				if (token.equals("-")) {
					// A trailing "-" makes nextToken return null, and parseInt(null) throws, which
					// ends parsing in the catch below.
					int end = Integer.parseInt(nextToken(st));
					startEnds.add(new StartEnd(start, end));
					start = 0;
				} else {
					// A new number first flushes the previous lone number, so "2 7" adds (2,2)
					// when 7 is read.
					if (start != 0)
						startEnds.add(new StartEnd(start, start));
					start = Integer.parseInt(token);
				}
			}

			// Flushes a number still pending at the end of the text, such as the 9 in "3-5 9".
			if (start != 0)
				startEnds.add(new StartEnd(start, start));

			sortAndMarge(startEnds);
		} catch (Exception e) {
			viewer.addMessageln("Residue assign error.");
			System.out.println(e.getMessage());
		}
	}

	/**
	 * 次のトークンの取り出し
	 * 
	 * @param st
	 */
	protected String nextToken(StringTokenizer st) {
		// Returns the next token that is not whitespace, or null once the tokenizer is exhausted.
		String nextToken = null;
		String token = null;
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			if (token.equals(" ") || token.equals("\n") || token.equals("\t")
					|| token.equals("\f") || token.equals("\r")) // 区切り文字か？
				continue; // 次のトークン
			nextToken = token;
			break;
		}
		return nextToken;
	}

	/**
	 * startEnds のソートとまーじ
	 * 
	 * @param startEnds
	 */
	protected void sortAndMarge(Vector startEnds) {
		// ソート
		for (int i = 0; i < startEnds.size() - 1; i++) {
			// Bubble sort on start, where a swap removes element j and reinserts it one place to
			// the right; each outer pass leaves the largest remaining start at the end.
			for (int j = 0; j < startEnds.size() - 1 - i; j++) {
				StartEnd se, se1;
				se = (StartEnd) startEnds.get(j);
				se1 = (StartEnd) startEnds.get(j + 1);
				if (se.start > se1.start) {
					startEnds.remove(se);
					startEnds.insertElementAt(se, j + 1);
				}
			}
		}

		// まーじ
		for (int i = 0; i < startEnds.size() - 1; i++) {
			StartEnd se, se1;
			se = (StartEnd) startEnds.get(i);
			se1 = (StartEnd) startEnds.get(i + 1);
			// Ranges that overlap or touch are merged: (3,5) and (6,8) give (3,8) because 5+1 >=
			// 6, while (4,6) lying inside (3,8) is simply dropped. The i-- makes the same range be
			// compared again with its new neighbour.
			if (se.end + 1 >= se1.start) { // まーじ
				if (se.end >= se1.end)
					startEnds.remove(se1);
				else {
					se.end = se1.end;
					startEnds.remove(se1);
				}
				i--;
			}
		}
	}

	protected void setResidueNo(Vector startEnds, JTextField jtf,
			int residueIndex) {
		String str, s;

		// A residue already inside a range is absorbed by the merge, so adding a duplicate leaves
		// the list unchanged.
		startEnds.add(new StartEnd(residueIndex, residueIndex));
		sortAndMarge(startEnds);

		str = new String();
		// Each range is written as "n" or "a-b" followed by a space; for example [(3,5),(9,9)]
		// becomes "3-5 9 " with a trailing space.
		for (int i = 0; i < startEnds.size(); i++) {
			StartEnd se = (StartEnd) startEnds.get(i);
			if (se.start == se.end)
				s = Integer.toString(se.start);
			else
				s = new StringBuffer().append(Integer.toString(se.start)).append("-").append(Integer.toString(se.end)).toString();
			str = str.concat(new StringBuffer().append(s).append(" ").toString());
		}
		jtf.setText(str);
	}
}
