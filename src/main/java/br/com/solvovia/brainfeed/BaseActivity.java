package br.com.solvovia.brainfeed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base das activities da aplicacao: guarda a {@link Aplicacao} compartilhada.
 */
public class BaseActivity extends Activity {

	protected Aplicacao aplicacao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.aplicacao = (Aplicacao) getApplication();
	}

	public Aplicacao getAplicacao() {
		return this.aplicacao;
	}
}
