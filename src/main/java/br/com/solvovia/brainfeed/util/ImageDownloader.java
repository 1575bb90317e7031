package br.com.solvovia.brainfeed.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Baixa imagens fora da thread principal e as mostra nas ImageViews.
 */
public class ImageDownloader {

	/**
	 * A imagem so e mostrada se a view (uma linha reciclada da lista) ainda espera este endereco.
	 */
	public void download(final String url, final ImageView imageView) {
		imageView.setTag(url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					Log.e(ImageDownloader.class.getName(), "Não baixou a imagem: " + url);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
