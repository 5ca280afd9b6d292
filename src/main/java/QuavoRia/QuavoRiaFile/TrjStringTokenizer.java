package QuavoRia.QuavoRiaFile;

import java.util.Vector;

/*********************************************

        Class: TrjStringTokenizer

            Tokenizer for the trajectory file (.tr2, .trj2)
        command line.

        Token separator is ' ', ',' or '='

*********************************************/
public class TrjStringTokenizer {

	private int index = 0;
	private Vector tokens = new Vector();

	/***********************************
		constructor
	***********************************/
	public TrjStringTokenizer(String str)
	{
		/*** str is trimmed ***/
		int strlen;
		// Only space, comma and '=' separate tokens, and runs of them collapse, so "a = b" and
		// "a=b" both give two tokens. Tabs are not separators.
		String tk = str.trim();
		strlen = tk.length();

		for(int i=0; i<strlen; ){
			int j = i;
			char key = tk.charAt(i);

			/*** read through space, comma or '=' ***/
			while(key == ' ' || key == ',' || key == '='){
				j++;
				if( j >= strlen ) break;
				key = tk.charAt(j);
			}
			if( j >= strlen ) break;
			i = j;
			key = tk.charAt(i);
			/*** check comment sign '#' ***/
			if(key == '#'){
				// '#' ends parsing only at the start of a token; inside a token it is kept.
				break;
			}
			/*** get string surrounded by '"' ***/
			if(key == '"'){
				// The quotes are dropped and separators inside them are kept. With no closing
				// quote, the token runs to the end of the line.
				int k;
				k = j+1;
				while( k < strlen && tk.charAt(k) != '"' ){
					k++;
				}
				String ctmp = tk.substring(j+1, k);
				tokens.add(ctmp);
				j = k+1;
			}else{
			/*** normal token  ***/
				int k;
				k = j+1;

				while( k < strlen ){
					key = tk.charAt(k);
					if(key == ' ' || key == ',' || key == '=') break;
					k++;
				}

				String ctmp = tk.substring(j, k);
				tokens.add(ctmp);
				j = k;
			}
			i = j;
		}

	}

	/***********************************
		get next token
	***********************************/
	public String nextToken()
	{
		// Past the last token this returns null instead of throwing.
		String ctmp = null;
		if(tokens.size() > index){
			ctmp = (String)tokens.get(index);
			index++;
		}
		return ctmp;
	}

	/***********************************
		return true if the token is available
	***********************************/
	public boolean hasMoreTokens()
	{
		if(tokens.size() > index){
			return true;
		}else{
			return false;
		}
	}

	/***********************************
		return the number of token
	***********************************/
	public int howManyTokens()
	{
		return tokens.size();
	}

	/***********************************
		rewind the index
	***********************************/
	public void rewind()
	{
		index = 0;
	}

	public static void main(String args[])
	{

		// Yields (label) and (step 1/  200); everything after '#' is dropped.
		TrjStringTokenizer tst = new TrjStringTokenizer("label = \"step 1/  200\" #omega(Ha)= 1.624e-03, omega(eV)= 4.420e-02 nu(cm-1)=   356.515");
		while(tst.hasMoreTokens()){
			System.out.println("("+tst.nextToken()+")");
		}

	}
}
