/*
 * Draws the same page layout as ContentHView, but onto a transparent SurfaceView placed above the
 * window. Each surfaceChanged queues a draw on one static worker thread shared by all instances,
 * so draws run one at a time in the order they were submitted.
 */
package com.GarriDor.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Bean.PageBean;
import com.GarriDor.SP.SettingSP;
import com.BelvaTix.Misc.SoraUnit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentSView extends SurfaceView implements
		SurfaceHolder.Callback {

	private static final ExecutorService ThreadPool = Executors
			.newFixedThreadPool(1);

	private PageBean PB;

	private int FontSize;
	private int LineSpace;
	private int ParaSpace;

	private int Color;

	private Paint DrawPaint;
	private Paint ClearPaint;

	public ContentSView(Context mContext, PageBean PB) {
		super(mContext);

		this.PB = PB;

		Initialize();
		SetPaint();

		// On-top z-order with a transparent pixel format lets the text overlay whatever lies
		// behind, instead of showing an opaque surface.
		setZOrderOnTop(true);
		getHolder().addCallback(this);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	@Override
	public void surfaceCreated(SurfaceHolder Holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder Holder, int PixelFormat, int Width,
			int Height) {
		// surfaceChanged is called at least once after creation, so this covers the first draw as
		// well as later size changes.
		ThreadPool.execute(new StartDraw(Holder));
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder Holder) {

	}

	private void Initialize() {
		FontSize = SoraUnit.ToPX(getContext(), SettingSP.GetInstance(
				getContext()).GetFontSize());
		LineSpace = SoraUnit.ToPX(getContext(), SettingSP.GetInstance(
				getContext()).GetLineSpace());
		ParaSpace = SoraUnit.ToPX(getContext(), SettingSP.GetInstance(
				getContext()).GetParaSpace());

		Color = SettingSP.GetInstance(getContext()).GetNightMode() ? R.color.content_text_night
				: R.color.content_text;
	}

	private void SetPaint() {
		DrawPaint = new Paint();
		DrawPaint.setAntiAlias(true);
		DrawPaint.setTextSize(FontSize);
		DrawPaint.setColor(getResources().getColor(Color));

		// 计算文字高度
		Paint.FontMetrics FM = DrawPaint.getFontMetrics();
		FontSize = (int) Math.ceil(FM.descent - FM.ascent);

		ClearPaint = new Paint();
		ClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	private class StartDraw implements Runnable {

		private SurfaceHolder Holder;
		private Canvas mCanvas;

		public StartDraw(SurfaceHolder Holder) {
			this.Holder = Holder;
		}

		@Override
		public void run() {
			try {
				mCanvas = Holder.lockCanvas();
				if (mCanvas == null) {
					// lockCanvas gives null when the surface is not valid, for example when it is
					// already destroyed. Returning here leaves mCanvas null, so the finally block
					// posts nothing.
					return;
				}
				// The surface keeps its previous pixels, so a CLEAR-mode paint wipes it to
				// transparent before redrawing.
				mCanvas.drawPaint(ClearPaint);

				// Same baseline arithmetic as ContentHView; by now FontSize holds the measured
				// line height, not the text size.
				int Y = FontSize;
				int X = SoraUnit.ToPX(getContext(), 8);
				for (int i = 0; i < PB.getContent().size(); i++) {
					String Line = PB.getContent().get(i);

					if (i > 0) {
						if (Line.startsWith("\u3000\u3000")) {
							Y = FontSize + Y + ParaSpace;
						} else {
							Y = FontSize + Y + LineSpace;
						}
					}

					mCanvas.drawText(Line, X, Y, DrawPaint);
				}
			} catch (Throwable Error) {
				Error.printStackTrace();
			} finally {
				if (mCanvas != null) {
					// Only a canvas that was actually locked is posted, so an exception while
					// drawing still releases the surface.
					Holder.unlockCanvasAndPost(mCanvas);
				}
			}
		}
	}
}
