/*
 * Holds a sub-scenario's title in each supported language, a fixed-size array of its TermBean
 * entries and a link to its parent ScenarioBean. The constructor sizes the term array and callers
 * fill it slot by slot with setTermBean. getTitle picks the title for a language code, and for
 * German and Japanese it also reads SharedClass.voice_type.
 */
package com.drabetia.phrasebook;

class SubScenarioBean
{
	private String enTitle, enUKTitle, esTitle, esLaTitle, deTitle, deFTitle, frTitle, itTitle, jaTitle, jaFTitle, koTitle,
			zhHansTitle, zhHantTitle, ptTitle, ruTitle, trTitle, elTitle, nlTitle, arTitle, thTitle, idTitle,
			viTitle, msTitle, hiTitle, daTitle, svTitle, fiTitle, nbTitle, plTitle, hrTitle, csTitle, heTitle,
			faTitle, bnTitle;
	private TermBean[] termBeanArray;
	private ScenarioBean scenarioBean;

	/**
	 * Titles are taken by position, so callers must pass them in exactly this order, where
	 * esLaTitle comes before esTitle. A negative termBeanCount throws NegativeArraySizeException.
	 * Every slot holds null until setTermBean fills it.
	 */
	public SubScenarioBean(String enTitle, String enUKTitle, String esLaTitle, String esTitle, String deTitle, String deFTitle,
						   String frTitle, String itTitle, String jaTitle, String jaFTitle, String koTitle,
						   String zhHansTitle, String zhHantTitle, String ptTitle, String ruTitle, String trTitle,
						   String elTitle, String nlTitle, String arTitle, String thTitle, String idTitle, String viTitle,
						   String msTitle, String hiTitle, String daTitle, String svTitle, String fiTitle, String nbTitle,
						   String plTitle, String hrTitle, String csTitle, String heTitle, String faTitle, String bnTitle, int termBeanCount)
	{
		this.enTitle = enTitle;
		this.enUKTitle = enUKTitle;
		this.esTitle = esTitle;
		this.esLaTitle = esLaTitle;
		this.deTitle = deTitle;
		this.deFTitle = deFTitle;
		this.frTitle = frTitle;
		this.itTitle = itTitle;
		this.jaTitle = jaTitle;
		this.jaFTitle = jaFTitle;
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
		termBeanArray = new TermBean[termBeanCount];
	}

	/**
	 * index must lie between 0 and termBeanCount - 1, or ArrayIndexOutOfBoundsException is thrown.
	 * Setting the same index twice keeps only the last bean.
	 */
	public void setTermBean(int index, TermBean termBean)
	{
		termBeanArray[index] = termBean;
	}

	public void setScenarioBean(ScenarioBean scenarioBean)
	{
		this.scenarioBean = scenarioBean;
	}

	public ScenarioBean getScenarioBean()
	{
		return scenarioBean;
	}

	/**
	 * Compares lang by exact, case-sensitive string equality, and some codes share one title, such
	 * as "no" and "nb". For "de" and "ja", a voice_type of "f" selects the alternate title field.
	 * An unmatched code is returned unchanged, so getTitle("xx") returns "xx", and a null lang
	 * throws NullPointerException.
	 */
	public String getTitle(String lang)
	{
		if (lang.equals("en") || lang.equals("en_US"))
			return enTitle;
		if (lang.equals("en_UK") || lang.equals("en_GB"))
			return enUKTitle;
		// "es" and "es_ES" return esLaTitle, while "es_419" and "es_LA" return esTitle.
		if (lang.equals("es") || lang.equals("es_ES"))
			return esLaTitle;
		if (lang.equals("es_419") || lang.equals("es_LA"))
			return esTitle;
		if (lang.equals("de"))
			return SharedClass.voice_type.equals("f") ? deFTitle : deTitle;
		if (lang.equals("fr"))
			return frTitle;
		if (lang.equals("it"))
			return itTitle;
		if (lang.equals("ja"))
			return SharedClass.voice_type.equals("f") ? jaFTitle : jaTitle;
		if (lang.equals("ko"))
			return koTitle;
		if (lang.equals("zh_Hans"))
			return zhHansTitle;
		if (lang.equals("zh_Hant"))
			return zhHantTitle;
		if (lang.equals("pt"))
			return ptTitle;
		if (lang.equals("ru"))
			return ruTitle;
		if (lang.equals("tr"))
			return trTitle;
		if (lang.equals("el"))
			return elTitle;
		if (lang.equals("nl"))
			return nlTitle;
		if (lang.equals("ar"))
			return arTitle;
		if (lang.equals("th"))
			return thTitle;
		if (lang.equals("id"))
			return idTitle;
		if (lang.equals("vi"))
			return viTitle;
		if (lang.equals("ms"))
			return msTitle;
		if (lang.equals("hi"))
			return hiTitle;
		if (lang.equals("da"))
			return daTitle;
		if (lang.equals("sv"))
			return svTitle;
		if (lang.equals("fi"))
			return fiTitle;
		if (lang.equals("no") || lang.equals("nb"))
			return nbTitle;
		if (lang.equals("pl"))
			return plTitle;
		if (lang.equals("hr"))
			return hrTitle;
		if (lang.equals("cs"))
			return csTitle;
		if (lang.equals("he"))
			return heTitle;
		if (lang.equals("fa"))
			return faTitle;
		if (lang.equals("bn"))
			return bnTitle;
		return lang;
	}

	/**
	 * Returns the internal array itself, so anything a caller writes into it changes this bean's
	 * terms.
	 */
	public TermBean[] getTermBeanArray()
	{
		return termBeanArray;
	}

}
