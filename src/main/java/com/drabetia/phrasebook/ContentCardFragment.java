/*
 * Shows a term as a Wear card, picking a round or square layout and, on square screens, capping
 * the text wrapper at 85% of the given height. Each tap toggles the card: the first one expands it
 * and scrolls down, and the next one collapses it and scrolls back to top.
 */
package com.drabetia.phrasebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.view.CardFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ContentCardFragment extends CardFragment {
	/**
	 * Flips on every tap, even when nothing expands, so the following tap always takes the
	 * collapse branch.
	 */
	boolean expanded = false;
	private Handler scrollDownHandler;
	boolean isRound;
	int height;
	TermBean bean;

	/** For the platform, which makes the card again when it restores a screen. */
	public ContentCardFragment() {
	}

	public ContentCardFragment(boolean isRound, int height, TermBean bean) {
		this.isRound = isRound;
		this.height = height;
		this.bean = bean;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		System.out.println("onCreateContentView");
		View v = inflater.inflate(R.layout.card_item, container, false);

		// On round screens the square view inflated above is discarded.
		if (isRound) {
			v = inflater.inflate(R.layout.card_item_round, container,
					false);
		}
		
		if(!isRound){
			View layout = v.findViewById(R.id.wrapper);    
			// For example, a height of 320 gives a wrapper 272 pixels tall.
			layout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					(int)(height*0.85f)));
		}

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded == false) {
					expanded = true;

					// only expand when the content is taller than its wrapper
					boolean go_work = true;
					if (!isRound) {
						int wsize = v.findViewById(R.id.wrapper).getHeight();
						int csize = v.findViewById(R.id.content).getHeight();
						// When the wrapper already holds the content, there is nothing to scroll.
						if (wsize >= csize) {
							go_work = false;
						}
					}

					if(go_work){
						setExpansionFactor(2);
						// The scroll runs later, from the main looper, instead of inside this
						// click.
						scrollDownHandler.sendMessage(new Message());
					}
					
				} else {
					expanded = false;
					setExpansionFactor(1);
					scrollToTop();
				}
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Taps need this handler, which exists only once the activity has been created.
		scrollDownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				scrollToBottom();
			}
		};
	}
}
