/*
 * Touch listener that sets the watched view pressed on ACTION_DOWN and clears it on ACTION_UP or
 * ACTION_CANCEL. On ACTION_UP inside the view's bounds, it calls the target's named no-argument
 * method by reflection.
 */
package br.com.solvovia.brainfeed.util;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Mostra o botao pressionado enquanto tocado e, ao soltar sobre ele, chama o metodo sem argumentos
 * de nome methodName do target.
 */
public class HighlighterOnTouchListener implements View.OnTouchListener {

	private final View view;
	private final Object target;
	private final String methodName;

	public HighlighterOnTouchListener(View view, Object target, String methodName) {
		this.view = view;
		this.target = target;
		this.methodName = methodName;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
			view.setPressed(false);
			// The event coordinates are compared with the view's size, edges included; a release
			// dragged outside, for example x = -5, calls nothing.
			if (event.getX() >= 0 && event.getX() <= view.getWidth() && event.getY() >= 0 && event.getY() <= view.getHeight()) {
				try {
					// getMethod finds public methods only, inherited ones included; any failure is
					// logged and not thrown.
					target.getClass().getMethod(methodName).invoke(target);
				} catch (Exception e) {
					Log.e(HighlighterOnTouchListener.class.getName(), "Falha ao chamar " + methodName, e);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setPressed(false);
			break;
		}
		// Returning true consumes every event, so the view's own click handling never runs.
		return true;
	}
}
