/*
 * Plain View that draws one page's text lines with the font size, spacing and night-mode colour
 * read from SettingSP when it is constructed.
 */
package com.GarriDor.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.Cyvenix.GarriDor.R;
import com.GarriDor.Bean.PageBean;
import com.GarriDor.SP.SettingSP;
import com.BelvaTix.Misc.SoraUnit;

public class ContentHView extends View {

	private PageBean PB;

	private int FontSize;
	private int LineSpace;
	private int ParaSpace;

	private int Color;

	private Paint DrawPaint;

	public ContentHView(Context mContext, PageBean PB) {
		super(mContext);

		this.PB = PB;

		// Initialize must run first so the paint gets the pixel text size. SetDrawPaint then
		// overwrites FontSize with the measured line height, which onDraw uses for spacing.
		Initialize();
		SetDrawPaint();
	}

	@Override
	protected void onDraw(Canvas mCanvas) {
		super.onDraw(mCanvas);

		int Y = FontSize;
		int X = SoraUnit.ToPX(getContext(), 8);
		for (int i = 0; i < PB.getContent().size(); i++) {
			String Line = PB.getContent().get(i);

			if (i > 0) {
				// A line opening with two ideographic spaces starts a paragraph and gets ParaSpace
				// instead of LineSpace. With height 40, LineSpace 4 and ParaSpace 12, the
				// baselines go 40, 84, then 136 for a paragraph start.
				if (Line.startsWith("\u3000\u3000")) {
					Y = FontSize + Y + ParaSpace;
				} else {
					Y = FontSize + Y + LineSpace;
				}
			}

			mCanvas.drawText(Line, X, Y, DrawPaint);
		}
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

	private void SetDrawPaint() {
		DrawPaint = new Paint();
		DrawPaint.setAntiAlias(true);
		DrawPaint.setTextSize(FontSize);
		DrawPaint.setColor(getResources().getColor(Color));

		// 计算文字高度
		Paint.FontMetrics FM = DrawPaint.getFontMetrics();
		FontSize = (int) Math.ceil(FM.descent - FM.ascent);
	}
}
