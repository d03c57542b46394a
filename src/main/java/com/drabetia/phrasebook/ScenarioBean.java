package com.drabetia.phrasebook;

import java.util.ArrayList;

/**
 * A scenario with one title per language, a fixed number of sub-scenario slots, and the set of
 * languages it is unlocked for.
 */
class ScenarioBean {

	private SubScenarioBean[] subScenarioBeanArray;
	private String sid, enTitle, esTitle, deTitle, frTitle, itTitle, jaTitle, koTitle, zhHansTitle, zhHantTitle, ptTitle,
	ruTitle, trTitle, elTitle, nlTitle, arTitle, thTitle, idTitle, viTitle, msTitle, hiTitle;
	private int image_id;
	private int image_id_left;
	private int type;
	private String filename;
	private boolean pending;
	private int position;
	private int category;
	
	private ArrayList<String> unlock_list;

	public ScenarioBean (String sid, String enTitle, String esTitle, String deTitle, String frTitle, String itTitle, String jaTitle, String koTitle, String zhHansTitle, String zhHantTitle, String ptTitle, String ruTitle,
			String trTitle, String elTitle, String nlTitle, String arTitle, String thTitle, String idTitle, String viTitle,
			String msTitle, String hiTitle, int subScenariosSize) {
		// -1 marks an image or type that has not been set yet.
		image_id = -1;
		image_id_left = -1;
		type = -1;
		filename = "";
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
		
		unlock_list = new ArrayList<String>();
		pending = false;
		
		subScenarioBeanArray = new SubScenarioBean[subScenariosSize];
	}
	/**
	 * Leaves sid, all titles, the sub-scenario array and the unlock list unset.
	 */
	public ScenarioBean() {
		image_id = -1;
		image_id_left = -1;
		type = -1;
		filename = "";
		
		pending = false;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public void setImage(int img, int img_left) {
		image_id = img;
		image_id_left = img_left;
	}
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
		String value = lang;
		if (lang.equals("en")) {
			value = enTitle;
		} else if(lang.equals("es")) {
			value = esTitle;
		} else if(lang.equals("de")) {
			value = deTitle;
		} else if(lang.equals("fr")) {
			value = frTitle;
		} else if(lang.equals("it")) {
			value = itTitle;
		} else if(lang.equals("ja")) {
			value = jaTitle;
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
		}
		return value;
	}
	public int getType() {
		return type;
	}

	public int getCategory() {
		return category;
	}
	
	/**
	 * Every code starting with "zh" is stored as "zh", so "zh_Hans" and "zh_Hant" share one unlock
	 * state. Each code appears in the list at most once.
	 */
	public void setUnlock(boolean unlock, String lang) {
		if (lang.startsWith("zh")) {
			lang = "zh";
		}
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
		if (lang.startsWith("zh")) {
			lang = "zh";
		}
		return unlock_list.contains(lang);
	}
	
	public void setPending(boolean pending) {
		this.pending = pending;
	}
	
	public boolean getPending() {
		return pending;
	}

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
