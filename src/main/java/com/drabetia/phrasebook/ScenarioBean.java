/*
 * Holds one scenario: a title for each supported language, image ids, type, category, a pending
 * flag, a position, a fixed-size sub-scenario array, and the languages it is unlocked for.
 * getTitle maps a locale code to a title, and picks an alternate German or Japanese title when
 * SharedClass.voice_type is "f". Unlock state is keyed by the language part of a code, so regional
 * variants of one language share it.
 */
package com.drabetia.phrasebook;

import java.util.ArrayList;

class ScenarioBean {

	private SubScenarioBean[] subScenarioBeanArray;
	private String sid, enTitle, esTitle, deTitle, frTitle, itTitle, jaTitle, koTitle, zhHansTitle, zhHantTitle, ptTitle,
	ruTitle, trTitle, elTitle, nlTitle, arTitle, thTitle, idTitle, viTitle, msTitle, hiTitle, enGBTitle, esLaTitle, deFTitle,
	jaFTitle, daTitle, svTitle, fiTitle, nbTitle, plTitle, hrTitle, csTitle, heTitle, faTitle, bnTitle;
	private int image_id;
	private int image_id_left;
	private String type;
	private String filename;
	private boolean pending;
	private int position;
	private int category;
	
	private ArrayList<String> unlock_list;

	/**
	 * The title parameters come in a different order from the field declarations: enGBTitle
	 * follows enTitle, esLaTitle follows esTitle, deFTitle follows deTitle, and jaFTitle follows
	 * jaTitle. Callers must follow this parameter list. subScenariosSize fixes the length of the
	 * sub-scenario array.
	 */
	public ScenarioBean (String sid, String enTitle, String enGBTitle, String esTitle, String esLaTitle, String deTitle, String deFTitle,
			String frTitle, String itTitle, String jaTitle, String jaFTitle, String koTitle, String zhHansTitle, String zhHantTitle,
			String ptTitle, String ruTitle, String trTitle, String elTitle, String nlTitle, String arTitle, String thTitle,
			String idTitle, String viTitle, String msTitle, String hiTitle, String daTitle, String svTitle, String fiTitle,
			String nbTitle, String plTitle, String hrTitle, String csTitle, String heTitle, String faTitle, String bnTitle,
			String filename, int subScenariosSize, int position) {
		// -1 marks an image that has not been set yet; the type stays null until setType.
		image_id = -1;
		image_id_left = -1;
		this.filename = filename;
		this.position = position;
		this.sid = sid;
		this.enTitle = enTitle;
		this.esTitle = esTitle;
		this.deTitle = deTitle;
		this.frTitle = frTitle;
		this.itTitle = itTitle;
		this.jaTitle = jaTitle;
		this.koTitle = koTitle;
		this.zhHansTitle = zhHansTitle;
		this.zhHantTitle = zhHantTitle;
		this.ptTitle = ptTitle;
		this.ruTitle = ruTitle;
		this.trTitle = trTitle;
		this.elTitle = elTitle;
		this.nlTitle = nlTitle;
		this.arTitle = arTitle;
		this.thTitle = thTitle;
		this.idTitle = idTitle;
		this.viTitle = viTitle;
		this.msTitle = msTitle;
		this.hiTitle = hiTitle;
		this.enGBTitle = enGBTitle;
		this.esLaTitle = esLaTitle;
		this.deFTitle = deFTitle;
		this.jaFTitle = jaFTitle;
		this.daTitle = daTitle;
		this.svTitle = svTitle;
		this.fiTitle = fiTitle;
		this.nbTitle = nbTitle;
		this.plTitle = plTitle;
		this.hrTitle = hrTitle;
		this.csTitle = csTitle;
		this.heTitle = heTitle;
		this.faTitle = faTitle;
		this.bnTitle = bnTitle;
		
		// A new scenario starts with no unlocked languages and is not pending.
		unlock_list = new ArrayList<String>();
		pending = false;
		
		subScenarioBeanArray = new SubScenarioBean[subScenariosSize];
	}
	/**
	 * Builds an empty placeholder with no sid, titles or sub-scenario array, an empty filename,
	 * and unset images.
	 */
	public ScenarioBean() {
		image_id = -1;
		image_id_left = -1;
		filename = "";
		
		pending = false;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	/**
	 * Sets both images together; until this is called, getImage and getLeftImage return -1.
	 */
	public void setImage(int img, int img_left) {
		image_id = img;
		image_id_left = img_left;
	}
	/**
	 * pos must be below the subScenariosSize given to the constructor, because the array never
	 * grows.
	 */
	public void setSubScenarioBean(int pos, SubScenarioBean subScenarioBean) {
		subScenarioBeanArray[pos] = subScenarioBean;
	}

	public String getSid() {
		return sid;
	}
	public int getImage() {
		return image_id;
	}
	public int getLeftImage() {
		return image_id_left;
	}
	// Unknown language codes are returned unchanged
	public String getTitle(String lang) {
		// Matching is exact and case-sensitive, so "zh" on its own or "EN" finds no title and is
		// returned as given.
		String value = lang;
		if (lang.equals("en") || lang.equals("en_US")) {
			value = enTitle;
		} else if(lang.equals("en_GB") || lang.equals("en_UK")) {
			value = enGBTitle;
		} else if(lang.equals("es") || lang.equals("es_ES")) {
			value = esTitle;
		} else if(lang.equals("es_LA") || lang.equals("es_419")) {
			value = esLaTitle;
		} else if(lang.equals("de")) {
			// With voice_type "f", the code "de" returns deFTitle; any other voice type returns
			// deTitle. The "ja" branch below works the same way.
			value = SharedClass.voice_type.equals("f") ? deFTitle : deTitle;
		} else if(lang.equals("fr")) {
			value = frTitle;
		} else if(lang.equals("it")) {
			value = itTitle;
		} else if(lang.equals("ja")) {
			value = SharedClass.voice_type.equals("f") ? jaFTitle : jaTitle;
		} else if(lang.equals("ko")) {
			value = koTitle;
		} else if(lang.equals("zh_Hans")) {
			value = zhHansTitle;
		} else if(lang.equals("zh_Hant")) {
			value = zhHantTitle;
		} else if(lang.equals("pt")) {
			value = ptTitle;
		} else if(lang.equals("ru")) {
			value = ruTitle;
		} else if(lang.equals("tr")) {
			value = trTitle;
		} else if(lang.equals("el")) {
			value = elTitle;
		} else if(lang.equals("nl")) {
			value = nlTitle;
		} else if(lang.equals("ar")) {
			value = arTitle;
		} else if(lang.equals("th")) {
			value = thTitle;
		} else if(lang.equals("id")) {
			value = idTitle;
		} else if(lang.equals("vi")) {
			value = viTitle;
		} else if(lang.equals("ms")) {
			value = msTitle;
		} else if(lang.equals("hi")) {
			value = hiTitle;
		} else if(lang.equals("da")) {
			value = daTitle;
		} else if(lang.equals("sv")) {
			value = svTitle;
		} else if(lang.equals("fi")) {
			value = fiTitle;
		} else if(lang.equals("nb") || lang.equals("no")) {
			value = nbTitle;
		} else if(lang.equals("pl")) {
			value = plTitle;
		} else if(lang.equals("hr")) {
			value = hrTitle;
		} else if(lang.equals("cs")) {
			value = csTitle;
		} else if(lang.equals("he")) {
			value = heTitle;
		} else if(lang.equals("fa")) {
			value = faTitle;
		} else if(lang.equals("bn")) {
			value = bnTitle;
		}
		return value;
	}
	public String getType() {
		return type;
	}

	/**
	 * Returns 0 if setCategory was never called.
	 */
	public int getCategory() {
		return category;
	}
	
	/**
	 * Every code is stored by its language part, as the product languages are ("zh_Hans" and
	 * "zh_Hant" as "zh", "en_US" as "en"), so they share one unlock state. Each code appears in the
	 * list at most once.
	 */
	public void setUnlock(boolean unlock, String lang) {
		lang = lang.split("[_-]")[0];
		if (unlock) {
			if (!unlock_list.contains(lang)) {
				unlock_list.add(lang);
			}
		} else {
			if (unlock_list.contains(lang)) {
				unlock_list.remove(lang);
			}
		}
	}
	
	public boolean getUnlock(String lang) {
		// Normalizes the query the same way as setUnlock, so after setUnlock(true, "zh_Hans") a
		// call with "zh-TW" returns true.
		lang = lang.split("[_-]")[0];
		return unlock_list.contains(lang);
	}
	
	public void setPending(boolean pending) {
		this.pending = pending;
	}
	
	public boolean getPending() {
		return pending;
	}

	/**
	 * Returns the field itself, so slots not yet filled by setSubScenarioBean are null. The result
	 * is null for beans built with the no-argument constructor.
	 */
	public SubScenarioBean[] getSubScenarioBeanArray() {
		return subScenarioBeanArray;
	}
	
	public int getPos() {
		return position;
	}
	
	public void setPos(int position) {
		this.position = position;
	}
}
