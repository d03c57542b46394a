/*
 * Holds a category array whose size is fixed at construction; setCategoryBean fills slots by index
 * below that size.
 */
package com.drabetia.phrasebook;

public class PhraseBean {
	private CategoryBean[] categoryBeanArray;
	
	public PhraseBean(int categoriesSize) {
		categoryBeanArray = new CategoryBean[categoriesSize];
	}
	public void setCategoryBean(int pos, CategoryBean categoryBean) {
		categoryBeanArray[pos] = categoryBean;
	}
	public CategoryBean[] getCategoryBeanArray() {
		return categoryBeanArray;
	}

}
