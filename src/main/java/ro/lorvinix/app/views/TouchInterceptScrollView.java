package ro.lorvinix.app.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A ScrollView that shares drags with registered child views. A touch that starts over a
 * HandlingView stays undecided until it moves past the touch slop. It then locks to either that
 * child or this ScrollView until the finger lifts.
 */
public class TouchInterceptScrollView extends ScrollView {
	
	/**
	 * The parallax view moves at half the scroll speed. For example, at scrollY 200 its
	 * translation is initialViewOffset minus 100.
	 */
	private final float PARALLAX_OFFSET=0.5f;
	
	private View parallaxView;
	private float initialViewOffset;
	
	private volatile Collection<HandlingView> handlingViews=new LinkedList<HandlingView>();
	
	private volatile HandlingView lockedToView=null;
	private volatile HandlingView possibleLockingView=null;
	
	private volatile boolean lockedToList=false;
	
	private float startX,startY;
	
	private final int SCROLL_SLOP;

	public TouchInterceptScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		SCROLL_SLOP=ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public TouchInterceptScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SCROLL_SLOP=ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public TouchInterceptScrollView(Context context) {
		super(context);
		SCROLL_SLOP=ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public void addHandlingView(HandlingView view) {
		handlingViews.add(view);
	}
	
	public void removeHandlingView(HandlingView view) {
		handlingViews.remove(view);
	}
	
	public void setParallaxView(View view) {
		parallaxView=view;
		// The baseline is captured once, and every later shift is measured from it.
		initialViewOffset=view.getTranslationY();
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if(parallaxView!=null)
			parallaxView.setTranslationY(initialViewOffset-getScrollY()*PARALLAX_OFFSET);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// ACTION_UP clears the locks before the checks, so the last event of a gesture is judged
		// as unlocked.
		if(ev.getActionMasked()==MotionEvent.ACTION_UP) {
			//Unlock
			lockedToView=null;
			lockedToList=false;
		}
		
		if(lockedToView!=null) {
			//Let the locked child view handle the event
			return false;
		} else if(lockedToList) {
			//Give the event to the ScrollView
			return true;
		}
		
		//Check if we are over one of the handling views.
		for(HandlingView view:handlingViews) {
			// Only vertically scrolling children bypass interception here; horizontal-only ones
			// still go through the ScrollView's own intercept logic.
			if(view.handlesVerticalScroll) {
				Rect r=new Rect();
				view.view.getHitRect(r);
				int[] ownLocation=new int[2];
				getLocationOnScreen(ownLocation);
				r.offset(-view.view.getLeft()-ownLocation[0], -view.view.getTop()-ownLocation[1]);
				
				int[] screenLocation=new int[2];
				view.view.getLocationOnScreen(screenLocation);
				
				r.offset(screenLocation[0],screenLocation[1]);
				
				if(r.contains((int)ev.getX(),(int)ev.getY())) {
					//We are in a view, the ScrollView should do nothing and the HandlingView will have to deal with scroll
					return false;
				}
			}
		}
		
		//If none of the above then we should actually check if we should intercept this event
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			return dispatchTouchEventInternal(event);
		} finally {
			// This is in finally so the lock state resets even if dispatch throws, and the next
			// gesture starts undecided. This is the only place possibleLockingView is cleared.
			if(event.getActionMasked()==MotionEvent.ACTION_UP ||
					event.getActionMasked()==MotionEvent.ACTION_CANCEL) {
				lockedToList=false;
				lockedToView=null;
				possibleLockingView=null;
			}
		}
	}
	
	private boolean dispatchTouchEventInternal(MotionEvent event) {
		//Check who ends up with this event
		boolean result;
		
		if(lockedToView!=null || lockedToList) {
			//Delegate to the parent, it will take care of it
			result=super.dispatchTouchEvent(event);
		} else {
			if(event.getActionMasked()==MotionEvent.ACTION_DOWN) {
				startX=event.getX();
				startY=event.getY();
				
				boolean overHandlingView=false;
				
				for(HandlingView view:handlingViews) {
					Rect r=new Rect();
					view.view.getHitRect(r);
					
					int[] screenLocation=new int[2];
					view.view.getLocationOnScreen(screenLocation);
					
					r.offset(screenLocation[0],screenLocation[1]);
					// Example: a child with left 10 and top 50, size 100x40, at screen (10,300)
					// gives hit rect (10,50,110,90), then (20,350,120,390), then its screen bounds
					// (10,300,110,340), and with this view at screen (0,250) its bounds in this
					// view's touch coordinates (10,50,110,90).
					r.offset(-view.view.getLeft(), -view.view.getTop());
					int[] ownLocation=new int[2];
					getLocationOnScreen(ownLocation);
					r.offset(-ownLocation[0], -ownLocation[1]);
					
					if(r.contains((int)event.getX(),(int)event.getY())) {
						//Remember the view, locking is decided once the touch moves
						possibleLockingView=view;
						overHandlingView=true;
						break;
					}
				}
				
				// A down outside every handling view gives this ScrollView the whole gesture at
				// once.
				if(!overHandlingView) {
					//Lock to the ScrollView
					lockedToList=true;

					requestDisallowInterceptTouchEvent(false);
				}
			} else if(event.getActionMasked()==MotionEvent.ACTION_MOVE) {
				// Moving at least SCROLL_SLOP pixels along an axis counts as a drag on that axis.
				boolean awayX=Math.abs(event.getX()-startX)>=SCROLL_SLOP,
						awayY=Math.abs(event.getY()-startY)>=SCROLL_SLOP;
				if(!lockedToList && (awayX || awayY)) {
					// The child takes the gesture only if it handles an axis that moved. A
					// horizontal-only child dragged vertically loses it to the ScrollView.
					if(possibleLockingView!=null &&
						((possibleLockingView.handlesHorizontalScroll && awayX) ||
							(possibleLockingView.handlesVerticalScroll && awayY))) {
						//We should lock to the view
						
						lockedToView=possibleLockingView;
						lockedToList=false;
						
						// This keeps this ScrollView and its ancestors from intercepting the rest
						// of the gesture.
						requestDisallowInterceptTouchEvent(true);
					}

					// Horizontal movement that no child claims leaves the gesture unlocked.
					if(lockedToView==null && awayY) {
						//Lock to the ScrollView
						lockedToList=true;
						lockedToView=null;
						
						requestDisallowInterceptTouchEvent(false);
					}
				}
			}
			
			result=super.dispatchTouchEvent(event);
		}

		return result;
	}
	
	public static class HandlingView {
		public View view;
		public boolean handlesHorizontalScroll,handlesVerticalScroll;
		
		public HandlingView(View view, boolean hs, boolean vs) {
			this.view=view;
			handlesHorizontalScroll=hs;
			handlesVerticalScroll=vs;
		}
	}

}
