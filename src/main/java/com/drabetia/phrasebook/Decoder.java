/*
 * Reads a binary phrase tree from an input stream and builds a PhraseBean holding one
 * CategoryBean, with scenarios, sub-scenarios and terms beneath it. The constructor does all the
 * work in one pass. readInteger supplies every count, and getDecryptedWord supplies every text
 * field, using readEncryptedChar for the raw bytes and wordDecoder to turn them into a string.
 * While building each scenario it also reads string arrays from the app resources and reads and
 * writes unlock records through SharedClass.helper, so decoding changes stored purchase state.
 * getPhraseBean returns the result once the constructor has finished.
 */
package com.drabetia.phrasebook;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class Decoder {

	/**
	 * Both wrap the same stream. All reads go through dataInput, and bufInput is kept so the
	 * constructor can close the chain when it is done.
	 */
	BufferedInputStream bufInput;
	DataInputStream dataInput;
	/**
	 * Built by the constructor and returned unchanged by getPhraseBean.
	 */
	PhraseBean phraseBean;
	/**
	 * Throws whatever the stream, the resource lookups or the helper calls throw. A stream that
	 * ends early surfaces as an EOFException from readByte, and no object is produced.
	 */
	public Decoder (final InputStream is, Context context) throws Exception{
		
		bufInput = new BufferedInputStream (is);
		dataInput = new DataInputStream (bufInput);
		
		int numberCategories;
		// The stream begins with the category count, decoded like every other count by
		// readInteger.
		numberCategories = readInteger ();
		// Sized for one category; only slot 0 is ever filled below.
		phraseBean = new PhraseBean (1);
		// allFiles sets each scenario's display index and paidFiles its position in the purchase
		// order; both are matched by name inside the scenario loop.
		String []allFiles = context.getResources().getStringArray(R.array.array_scenarios_filename);
		String []paidFiles = context.getResources().getStringArray(R.array.array_scenarios_filename_paid);
		CategoryBean categoryBean = null;
		ScenarioBean scenarioBean = null;
		SubScenarioBean subScenarioBean = null;
		TermBean termBean = null;

		int numberSubDesc;
		int numberSubScenarios;
		int numberTerms;
		int currentScn = 0;
		
		for (int i = 0; i < numberCategories; i++){
			// Each category record holds 34 words followed by its scenario count. All 34 must be
			// read even when the category is discarded, or every later read would start in the
			// middle of a record.
			String catWord1 = getDecryptedWord ();
			String catWord2 = getDecryptedWord ();
			String catWord3 = getDecryptedWord ();
			String catWord4 = getDecryptedWord ();
			String catWord5 = getDecryptedWord ();
			String catWord6 = getDecryptedWord ();
			String catWord7 = getDecryptedWord ();
			String catWord8 = getDecryptedWord ();
			String catWord9 = getDecryptedWord ();
			String catWord10 = getDecryptedWord ();
			String catWord11 = getDecryptedWord ();
			String catWord12 = getDecryptedWord ();
			String catWord13 = getDecryptedWord ();
			String catWord14 = getDecryptedWord ();
			String catWord15 = getDecryptedWord ();
			String catWord16 = getDecryptedWord ();
			String catWord17 = getDecryptedWord ();
			String catWord18 = getDecryptedWord ();
			String catWord19 = getDecryptedWord ();
			String catWord20 = getDecryptedWord ();
			String catWord21 = getDecryptedWord ();
			String catWord22 = getDecryptedWord ();
			String catWord23 = getDecryptedWord ();
			String catWord24 = getDecryptedWord ();
			String catWord25 = getDecryptedWord ();
			String catWord26 = getDecryptedWord ();
			String catWord27 = getDecryptedWord ();
			String catWord28 = getDecryptedWord ();
			String catWord29 = getDecryptedWord ();
			String catWord30 = getDecryptedWord ();
			String catWord31 = getDecryptedWord ();
			String catWord32 = getDecryptedWord ();
			String catWord33 = getDecryptedWord ();
			String catWord34 = getDecryptedWord ();
			
			numberSubDesc = readInteger ();
			
			// only the first category is kept
			if (categoryBean == null)
			{
				// Created with allFiles.length scenario slots.
				categoryBean = new CategoryBean (catWord1, catWord2, catWord3, catWord4, catWord5, catWord6, catWord7, catWord8, catWord9, catWord10,
						catWord11, catWord12, catWord13, catWord14, catWord15, catWord16, catWord17, catWord18, catWord19, catWord20,
						catWord21, catWord22, catWord23, catWord24, catWord25, catWord26, catWord27, catWord28, catWord29, catWord30,
						catWord31, catWord32, catWord33, catWord34, allFiles.length);
				phraseBean.setCategoryBean (0, categoryBean);
				
			}
			
			// Scenario names are matched by position: the n-th scenario of a category takes the
			// n-th entry here. currentFileIndex restarts at 0 for each category, while currentScn
			// does not.
			String []nameFiles = context.getResources().getStringArray(R.array.array_scenarios_filename_all);
			int currentFileIndex = 0;
			for (int j = 0; j < numberSubDesc; j++){
				// A scenario record has 35 words followed by its sub-scenario count. The first
				// word is also the product key used with the unlock store.
				String scndesc = getDecryptedWord ();
				String scnWord2 = getDecryptedWord ();
				String scnWord3 = getDecryptedWord ();
				String scnWord4 = getDecryptedWord ();
				String scnWord5 = getDecryptedWord ();
				String scnWord6 = getDecryptedWord ();
				String scnWord7 = getDecryptedWord ();
				String scnWord8 = getDecryptedWord ();
				String scnWord9 = getDecryptedWord ();
				String scnWord10 = getDecryptedWord ();
				String scnWord11 = getDecryptedWord ();
				String scnWord12 = getDecryptedWord ();
				String scnWord13 = getDecryptedWord ();
				String scnWord14 = getDecryptedWord ();
				String scnWord15 = getDecryptedWord ();
				String scnWord16 = getDecryptedWord ();
				String scnWord17 = getDecryptedWord ();
				String scnWord18 = getDecryptedWord ();
				String scnWord19 = getDecryptedWord ();
				String scnWord20 = getDecryptedWord ();
				String scnWord21 = getDecryptedWord ();
				String scnWord22 = getDecryptedWord ();
				String scnWord23 = getDecryptedWord ();
				String scnWord24 = getDecryptedWord ();
				String scnWord25 = getDecryptedWord ();
				String scnWord26 = getDecryptedWord ();
				String scnWord27 = getDecryptedWord ();
				String scnWord28 = getDecryptedWord ();
				String scnWord29 = getDecryptedWord ();
				String scnWord30 = getDecryptedWord ();
				String scnWord31 = getDecryptedWord ();
				String scnWord32 = getDecryptedWord ();
				String scnWord33 = getDecryptedWord ();
				String scnWord34 = getDecryptedWord ();
				String scnWord35 = getDecryptedWord ();
				
				// Stays allFiles.length when the name is absent, e.g. with five entries and no
				// match the index is 5.
				int fileIndex = allFiles.length;
				
				//find order with category from the files list 
				for (int icount = 0; icount < allFiles.length; icount++)
				{
					// Indexing nameFiles throws ArrayIndexOutOfBoundsException if a category has
					// more scenarios than nameFiles has entries.
					if (allFiles[icount].equals(nameFiles[currentFileIndex]))
					{
						fileIndex = icount;
						
						break;
					}
				}
				
				//find order from the purchase order 
				int ofs = paidFiles.length;
				// ofs stays paidFiles.length when the name is not found. E.g. a name at position 3
				// gives 3, which passes the ofs < 7 test below, while an unlisted name passes only
				// if paidFiles has fewer than seven entries.
				for (int icount = 0; icount < paidFiles.length; icount++)
				{
					if (paidFiles[icount].equals(nameFiles[currentFileIndex]))
					{
						ofs = icount;
						break;
					}
				}
				// Must be read after all 35 words and before the first sub-scenario record.
				numberSubScenarios = readInteger ();
				scenarioBean = new ScenarioBean (scndesc, scnWord2, scnWord3, scnWord4, scnWord5, scnWord6, scnWord7, scnWord8, scnWord9, scnWord10,
						scnWord11, scnWord12, scnWord13, scnWord14, scnWord15, scnWord16, scnWord17, scnWord18, scnWord19, scnWord20,
						scnWord21, scnWord22, scnWord23, scnWord24, scnWord25, scnWord26, scnWord27, scnWord28, scnWord29, scnWord30,
						scnWord31, scnWord32, scnWord33, scnWord34, scnWord35, nameFiles[currentFileIndex], numberSubScenarios, fileIndex);
				// Looks up two drawables named after the file: the plain name, and the name with
				// _long appended.
				scenarioBean.setImage (SharedClass.getResource(context, nameFiles[currentFileIndex], "drawable"), SharedClass.getResource(context, nameFiles[currentFileIndex] + "_long", "drawable"));
				
				boolean bUpgrade = false;
				
				// bUpgrade is true only for a product already in the store while neither
				// getUpgraded nor getCreated is set. In that case the stored per-language state is
				// kept; otherwise it is rewritten by the rules below.
				if (SharedClass.helper.isExistProduct(scndesc) && !SharedClass.helper.getUpgraded() && !SharedClass.helper.getCreated())
				{
					bUpgrade = true;
				}
				
				//unknown product, or upgraded / created: unlock state follows the purchase order
				if (!bUpgrade)
				{
					String []languages = context.getResources().getStringArray(R.array.array_language_product);
					// Unlocked for every product language when the helper reports upgraded, or
					// when the scenario sits before position 7 in paidFiles.
					if (SharedClass.helper.getUpgraded() || ofs < 7)
					{
						scenarioBean.setType("unlock");
						if (!SharedClass.helper.isExistProduct(scndesc))
						{
							for (int ill = 0; ill < languages.length; ill++)
							{
								// A new product is stored as paid (1) for each product language.
								SharedClass.helper.insertPaidProduct (scndesc, 1, languages[ill]);
								scenarioBean.setUnlock(true, languages[ill]);
							}
						}
						else
						{
							//if it is paid, set full version flag.
							for (int ill = 0; ill < languages.length; ill++)
							{
								SharedClass.helper.updatePaidProduct (scndesc, languages[ill]);
								scenarioBean.setUnlock(true, languages[ill]);
							}
						}
					}
					else
					{
						// Otherwise the scenario is locked for every language: new records are
						// stored with 0, and existing ones go through refundPaidProduct.
						scenarioBean.setType("upgrade");
						if (!SharedClass.helper.isExistProduct(scndesc))
						{
							for (int ill = 0; ill < languages.length; ill++)
							{
								SharedClass.helper.insertPaidProduct (scndesc, 0, languages[ill]);
								scenarioBean.setUnlock(false, languages[ill]);
							}
						}
						else
						{
							for (int ill = 0; ill < languages.length; ill++)
							{
								SharedClass.helper.refundPaidProduct (scndesc, languages[ill]);
								scenarioBean.setUnlock(false, languages[ill]);
							}
						}
					}
					
				}
				else
				{
					//if category is already purchased, set unlock flag again
					String []languages = context.getResources().getStringArray(R.array.array_language_product);
					// Starts as unlock and switches to upgrade if any language ends up locked.
					// Nothing sets it back, so one locked language is enough.
					scenarioBean.setType("unlock");
					for (int ill = 0; ill < languages.length; ill++)
					{
						// For each language, an existing record decides through isPaid. Without a
						// record, a language paid as a whole unlocks the scenario; otherwise only
						// descriptors starting with main are stored unlocked. E.g. with languages
						// A and B, A paid and B not, a scenario named travel unlocks for A, locks
						// for B and ends up typed upgrade.
						if (SharedClass.helper.isExistProduct(scndesc, languages[ill]))
						{
							scenarioBean.setUnlock(SharedClass.helper.isPaid(scndesc, languages[ill]), languages[ill]);
						}
						else
						{
							if (SharedClass.helper.isPaid(languages[ill]))
							{
								SharedClass.helper.insertPaidProduct (scndesc, 1, languages[ill]);
								scenarioBean.setUnlock(true, languages[ill]);
							}
							else
							{
								if (!scndesc.startsWith("main"))
								{
									SharedClass.helper.insertPaidProduct (scndesc, 0, languages[ill]);
									scenarioBean.setUnlock(false, languages[ill]);
								}
								else
								{
									SharedClass.helper.insertPaidProduct (scndesc, 1, languages[ill]);
									scenarioBean.setUnlock(true, languages[ill]);
								}
							}
						}
						
						if (!scenarioBean.getUnlock(languages[ill]))
						{
							scenarioBean.setType("upgrade");
						}
					}
				}
				
				
				// currentScn keeps counting across categories, so scenarios of later categories
				// are stored in the first category, after those of earlier ones.
				categoryBean.setScenarioBean (currentScn, scenarioBean);
				
				currentScn++;
				currentFileIndex++;
				
				// A sub-scenario record is 34 words followed by its term count. Parent and child
				// links are set both ways once it is built.
				for (int k = 0; k < numberSubScenarios; k++){
					String subWord1 = getDecryptedWord ();
					String subWord2 = getDecryptedWord ();
					String subWord3 = getDecryptedWord ();
					String subWord4 = getDecryptedWord ();
					String subWord5 = getDecryptedWord ();
					String subWord6 = getDecryptedWord ();
					String subWord7 = getDecryptedWord ();
					String subWord8 = getDecryptedWord ();
					String subWord9 = getDecryptedWord ();
					String subWord10 = getDecryptedWord ();
					String subWord11 = getDecryptedWord ();
					String subWord12 = getDecryptedWord ();
					String subWord13 = getDecryptedWord ();
					String subWord14 = getDecryptedWord ();
					String subWord15 = getDecryptedWord ();
					String subWord16 = getDecryptedWord ();
					String subWord17 = getDecryptedWord ();
					String subWord18 = getDecryptedWord ();
					String subWord19 = getDecryptedWord ();
					String subWord20 = getDecryptedWord ();
					String subWord21 = getDecryptedWord ();
					String subWord22 = getDecryptedWord ();
					String subWord23 = getDecryptedWord ();
					String subWord24 = getDecryptedWord ();
					String subWord25 = getDecryptedWord ();
					String subWord26 = getDecryptedWord ();
					String subWord27 = getDecryptedWord ();
					String subWord28 = getDecryptedWord ();
					String subWord29 = getDecryptedWord ();
					String subWord30 = getDecryptedWord ();
					String subWord31 = getDecryptedWord ();
					String subWord32 = getDecryptedWord ();
					String subWord33 = getDecryptedWord ();
					String subWord34 = getDecryptedWord ();
					
					numberTerms = readInteger ();
					subScenarioBean = new SubScenarioBean (subWord1, subWord2, subWord3, subWord4, subWord5, subWord6, subWord7, subWord8, subWord9, subWord10,
							subWord11, subWord12, subWord13, subWord14, subWord15, subWord16, subWord17, subWord18, subWord19, subWord20,
							subWord21, subWord22, subWord23, subWord24, subWord25, subWord26, subWord27, subWord28, subWord29, subWord30,
							subWord31, subWord32, subWord33, subWord34, numberTerms);
					scenarioBean.setSubScenarioBean (k, subScenarioBean);
					subScenarioBean.setScenarioBean (scenarioBean);
					
					// Each term is exactly 50 words, with no count after it.
					for (int m = 0; m < numberTerms; m++){
						String termWord1 = getDecryptedWord ();
						String termWord2 = getDecryptedWord ();
						String termWord3 = getDecryptedWord ();
						String termWord4 = getDecryptedWord ();
						String termWord5 = getDecryptedWord ();
						String termWord6 = getDecryptedWord ();
						String termWord7 = getDecryptedWord ();
						String termWord8 = getDecryptedWord ();
						String termWord9 = getDecryptedWord ();
						String termWord10 = getDecryptedWord ();
						String termWord11 = getDecryptedWord ();
						String termWord12 = getDecryptedWord ();
						String termWord13 = getDecryptedWord ();
						String termWord14 = getDecryptedWord ();
						String termWord15 = getDecryptedWord ();
						String termWord16 = getDecryptedWord ();
						String termWord17 = getDecryptedWord ();
						String termWord18 = getDecryptedWord ();
						String termWord19 = getDecryptedWord ();
						String termWord20 = getDecryptedWord ();
						String termWord21 = getDecryptedWord ();
						String termWord22 = getDecryptedWord ();
						String termWord23 = getDecryptedWord ();
						String termWord24 = getDecryptedWord ();
						String termWord25 = getDecryptedWord ();
						String termWord26 = getDecryptedWord ();
						String termWord27 = getDecryptedWord ();
						String termWord28 = getDecryptedWord ();
						String termWord29 = getDecryptedWord ();
						String termWord30 = getDecryptedWord ();
						String termWord31 = getDecryptedWord ();
						String termWord32 = getDecryptedWord ();
						String termWord33 = getDecryptedWord ();
						String termWord34 = getDecryptedWord ();
						String termWord35 = getDecryptedWord ();
						String termWord36 = getDecryptedWord ();
						String termWord37 = getDecryptedWord ();
						String termWord38 = getDecryptedWord ();
						String termWord39 = getDecryptedWord ();
						String termWord40 = getDecryptedWord ();
						String termWord41 = getDecryptedWord ();
						String termWord42 = getDecryptedWord ();
						String termWord43 = getDecryptedWord ();
						String termWord44 = getDecryptedWord ();
						String termWord45 = getDecryptedWord ();
						String termWord46 = getDecryptedWord ();
						String termWord47 = getDecryptedWord ();
						String termWord48 = getDecryptedWord ();
						String termWord49 = getDecryptedWord ();
						String termWord50 = getDecryptedWord ();
						
						termBean = new TermBean (termWord1, termWord2, termWord3, termWord4, termWord5, termWord6, termWord7, termWord8, termWord9, termWord10,
								termWord11, termWord12, termWord13, termWord14, termWord15, termWord16, termWord17, termWord18, termWord19, termWord20,
								termWord21, termWord22, termWord23, termWord24, termWord25, termWord26, termWord27, termWord28, termWord29, termWord30,
								termWord31, termWord32, termWord33, termWord34, termWord35, termWord36, termWord37, termWord38, termWord39, termWord40,
								termWord41, termWord42, termWord43, termWord44, termWord45, termWord46, termWord47, termWord48, termWord49, termWord50);
				
						subScenarioBean.setTermBean (m, termBean);
						// Back-link so a term can reach its sub-scenario, and from there its
						// scenario.
						termBean.setSubScenarioBean (subScenarioBean);
					}
				}
			}
		}
		// Closing the buffered stream also closes the stream passed in. This line is reached only
		// after every record has been read.
		bufInput.close ();
	}
	
	/**
	 * Returns the tree built by the constructor.
	 */
	public PhraseBean getPhraseBean ()
	{
		return phraseBean;
	}
	
	private String getDecryptedWord () throws Exception 
	{
		String decryptedWord = null;
		int wordSize = 0;
		
		// A word on the stream is a key integer, a length integer and that many bytes, 8 + length
		// bytes in all. The decoded string uses length - 1 of those bytes.
		int wordkey = readInteger ();
		wordSize = readInteger ();
		byte []encryptedWord = readEncryptedChar (wordSize);
		decryptedWord = wordDecoder (wordkey, encryptedWord);
		
		return decryptedWord;
	}	
	
	private int readInteger () throws Exception
	{
		
		int tempInt = 0;
		// Bytes are signed and read in stream order. The first counts once, and each of the next
		// three adds 256 times its value. E.g. bytes 5, 1, 0, 0 give 5 + 256 = 261.
		tempInt = dataInput.readByte() + (256 * dataInput.readByte()) + (256 * dataInput.readByte()) + (256 * dataInput.readByte());
		// A sum of zero or below gets 256 added once, e.g. a lone byte of -12 becomes 244; sums
		// below -256 stay negative.
		if (tempInt <= 0){
			tempInt += 256;
		}
			
		return tempInt;
	}
	
	private byte []readEncryptedChar (int readNumber) throws Exception
	{
		// A negative count throws NegativeArraySizeException, and a stream that ends early throws
		// EOFException from readByte.
		byte data[] = new byte [readNumber];
		
		for (int i = 0; i < readNumber; i++){
			data[i] = dataInput.readByte();
		}
		
		return data;
	}
	
	// the last byte of each word is dropped; the rest is shifted back by the key
	private String wordDecoder (int key, byte []data) throws Exception 
	{
		String decodedString = null;
		// A one-byte input gives an empty string, while an empty input makes this size -1 and
		// throws.
		byte []decodedWord = new byte [data.length - 1];
		
		for (int i = 0; i < (data.length - 1); i++){
			// The subtraction is done in int and cast back, so it wraps modulo 256: a byte of 3
			// with key 5 gives -2, and key 261 acts like key 5.
			decodedWord[i] = (byte) (data[i] - key);
		}
		// The bytes are read as UTF-8, and the outer constructor makes a copy of that string.
		decodedString = new String (new String (decodedWord, "UTF-8"));
			
		return decodedString;
	}
}
