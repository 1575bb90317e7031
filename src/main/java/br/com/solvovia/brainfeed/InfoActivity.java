package br.com.solvovia.brainfeed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Activity que exibe a pagina de informacoes definida nas configuracoes
 */
public class InfoActivity extends BaseActivity {
	private WebView infoView;
	
	/**
	 * Barra de progresso do carregamento da pagina 
	 */
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		// Without a connection, internetConnection shows its dialog and the page is never loaded.
		if(this.aplicacao.internetConnection(this)) {
			/** Inicializa o Progress Dialog indicando ao usuario que a página está sendo carregada*/
	        progress = new ProgressDialog(this);
	        // Not cancelable, so the dialog stays up until onPageFinished dismisses it.
	        progress.setCancelable(false);
	        progress.setMessage("Aguarde. Carregando...");
	        if (!progress.isShowing()) {
	            progress.show();
	        }
	        
	        this.infoView = (WebView) this.findViewById(R.id.info_view);
	        this.infoView.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                // Every link loads inside this WebView instead of being handed to another app.
	                view.loadUrl(url);
	                return true;
	            }
	            
	            @Override
	            public void onPageFinished(WebView view, String url) {
	                if (progress.isShowing()) {
	                    progress.dismiss();
	                }
	            }
	        });
	        
	        // Relies on settings loaded at startup; getSettings returns null when both server and
	        // storage failed.
	        this.infoView.loadUrl(this.aplicacao.getSettings().getInfoURL());
		}
	}
}
