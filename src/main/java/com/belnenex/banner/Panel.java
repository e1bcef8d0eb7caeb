/*
 * A vertical LinearLayout that shows or hides a content view, with a handle view that toggles it.
 * After inflation it finds both children by resource name, requires them and starts with both
 * hidden. setBannerPosition orders the children for a top or bottom edge. setOpen or a tap on the
 * handle changes the content's visibility, which is also what isOpen reports. If an
 * OnPanelListener is registered, it is notified after each change.
 */
package com.belnenex.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class Panel extends LinearLayout {
    private static final String TAG = "Panel";
    
    public static final int TOP    = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT   = 2;
    public static final int RIGHT  = 3;
    private int mPosition;

    private final Drawable mOpenedHandle = null;
    private final Drawable mClosedHandle = null;

    /**
     * Public so Banner can resize it directly. It is set in onFinishInflate and is non-null
     * afterwards, or inflation throws.
     */
    public View mContent;
    private View mHandle;

    private boolean mIsShrinking;
    private Context m_context;
    private OnPanelListener panelListener;
    
    /**
     * Callback invoked when the panel is opened/closed.
     */
    public static interface OnPanelListener {
        /**
         * Invoked when the panel becomes fully closed.
         */
        public void onPanelClosed(Panel panel);

        /**
         * Invoked when the panel becomes fully opened
         */
        public void onPanelOpened(Panel panel);
    }
    
    /**
     * Only the constructor taking attributes exists, so the panel is created from a layout. The
     * context is kept for resolving ids by name.
     */
    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        setOrientation(VERTICAL);
    }
    
    public void setOpen(boolean open) {
        // XOR makes this call do nothing when the panel is already in the requested state. A
        // closed panel with open=true gives false ^ true = true, so it opens; repeating that call
        // gives true ^ true = false, so nothing happens and postProcess runs once per real change.
        if (isOpen() ^ open) {
            mContent.setVisibility(open ? View.VISIBLE : View.GONE);
            // The first setOpen call is what makes the handle appear, since onFinishInflate hides
            // it.
            mHandle.setVisibility(View.VISIBLE); // 열고 닫을 때 핸들은 항상 보여야 함.
            postProcess();
        }
    }

    public void setBannerPosition(boolean is_top)
    {
    	mPosition = is_top ? TOP : BOTTOM;
    	// Both children are removed and re-added, so repeated calls keep exactly one copy of each.
    	// TOP puts the content above the handle, and BOTTOM puts the handle first.
    	this.removeView(mHandle);
    	this.removeView(mContent);
    	if ( mPosition == TOP || mPosition == LEFT) {
    		this.addView(mContent);
    		this.addView(mHandle);
    	} else {
    		this.addView(mHandle);
    		this.addView(mContent);
    	}
    }
    
    public boolean isOpen() {
        return mContent.getVisibility() == View.VISIBLE;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        final int panelHandle = m_context.getResources().getIdentifier("picto_banner_panelHandle", "id", m_context.getPackageName());
        final int panelContent = m_context.getResources().getIdentifier("picto_banner_panelContent", "id", m_context.getPackageName());
        mHandle = findViewById(panelHandle);
        mContent = findViewById(panelContent);

        // Both children are required; if either is missing, an exception is thrown, which aborts
        // inflating the layout that contains the panel.
        if (mHandle == null) {
            throw new RuntimeException(
                    "Your Panel must have a View whose id attribute is 'R.id.panelHandle'");
        }
    	
        mHandle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setOpen(!isOpen());
            }
        });
        
        if (mContent == null) {
            throw new RuntimeException(
                    "Your Panel must have a View whose id attribute is 'R.id.panelContent'");
        }
        
        if (mClosedHandle != null) {
            mHandle.setBackgroundDrawable(mClosedHandle);
        }
        
        // Both children start hidden, so nothing shows until setOpen(true) is called, as Banner
        // does once a page finishes loading.
        mContent.setVisibility(View.GONE);
        mHandle.setVisibility(View.GONE);
    }
    
    private void postProcess() {
    	if (mIsShrinking && mClosedHandle != null) {
            mHandle.setBackgroundDrawable(mClosedHandle);
        } else if (!mIsShrinking && mOpenedHandle != null) {
            mHandle.setBackgroundDrawable(mOpenedHandle);
        }
        
        if (panelListener != null) {
            if (mIsShrinking) {
                panelListener.onPanelClosed(this);
            } else {
                panelListener.onPanelOpened(this);
            }
        }
    }    
}
