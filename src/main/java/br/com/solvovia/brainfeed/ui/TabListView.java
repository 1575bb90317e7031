/*
 * Shows the items of a module's XML feed as a list under a header bar. The constructor sets up the
 * bar: a logo or the title, the header color and the info button. It then calls reloadTable,
 * which, when online, clears the list and runs a new FeedRSS task. FeedRSS shows a progress
 * dialog, fetches and parses the feed off the UI thread under a 50-second watchdog, and on
 * completion shows the first item as a highlighted header and the rest through an ItemAdapter.
 * itemList, adapter, header and progress are shared between the view and the task, and the context
 * must be a MainActivity because it is cast to one.
 */
package br.com.solvovia.brainfeed.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.solvovia.brainfeed.Aplicacao;
import br.com.solvovia.brainfeed.ItemViewActivity;
import br.com.solvovia.brainfeed.MainActivity;
import br.com.solvovia.brainfeed.R;
import br.com.solvovia.brainfeed.adapter.ItemAdapter;
import br.com.solvovia.brainfeed.model.Item;
import br.com.solvovia.brainfeed.model.Module;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TabListView extends RelativeLayout{
	
	/**
	 * Filled by FeedRSS. Entry 0 is the header and the rest feed the adapter, and the indexes sent
	 * to ItemViewActivity count into this full list.
	 */
	private List<Item> itemList;
	private ItemAdapter adapter;
	private ProgressDialog progress;
	private Typeface arial;
	private Context context;
	private ListView lista;
	private View header;
	private TextView tabTitle;
	private ImageView wlLogo;
	private Module module;
	private ImageButton btn_info;
	
	
	public TabListView(Context context, Module module) {
		super(context);
		
		this.context = context;
		this.module = module;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View main = inflater.inflate(R.layout.listview, this);
		
		progress = new ProgressDialog(context);
        progress.setCancelable(false);
        progress.setMessage("Aguarde. Carregando...");
        
        tabTitle = (TextView) main.findViewById(R.id.tabTitle);
        tabTitle.setText(module.getName());
        
        wlLogo = (ImageView) main.findViewById(R.id.logo_topbar);
        Map<Module.Property, String> properties = module.getProperties();
        
		// A missing SHOWICON entry is written into the map returned by getProperties as "true", so
		// the logo is shown by default.
		if (properties.get(Module.Property.SHOWICON) == null) {
			properties.put(Module.Property.SHOWICON, "true");
		}
		
		// getIdentifier returns 0 when no drawable named wl_logo exists; then the title text is
		// shown whatever SHOWICON says.
		int idRes = getResources().getIdentifier("wl_logo", "drawable", getContext().getPackageName());
		if (idRes != 0 && "true".equalsIgnoreCase(properties.get(Module.Property.SHOWICON))) {
			wlLogo.setImageDrawable(getResources().getDrawable(idRes));
			wlLogo.setVisibility(View.VISIBLE);
	        tabTitle.setVisibility(View.GONE);
    	} else {
    		wlLogo.setVisibility(View.GONE);
	        tabTitle.setVisibility(View.VISIBLE);
    	}
		
        // Only a six-character value is used, with "#" prepended, so "FF8800" becomes "#FF8800".
        // It must be hex digits, or parseColor throws.
        if(module.getHeaderColor()!=null && module.getHeaderColor().length()==6){
			ImageView titleBar = (ImageView)main.findViewById(R.id.titulo);
			titleBar.setImageDrawable(new ColorDrawable(Color.parseColor("#"+module.getHeaderColor())));
		}

        btn_info = (ImageButton) main.findViewById(R.id.btn_info);
		arial = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		lista = (ListView) main.findViewById(R.id.item_list);	
		
		// The info button works only when the settings hold a non-blank info URL. Otherwise it is
		// made INVISIBLE, which still keeps its space in the layout.
		if(!(((MainActivity)context).getAplicacao().getSettings().getInfoURL() == null || ((MainActivity)context).getAplicacao().getSettings().getInfoURL().trim().equals("")) ){
			btn_info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MainActivity)context).showInfo();
				}
			});
		}else{
			btn_info.setVisibility(View.INVISIBLE);
		}
		
		// The first load passes a null search term, so the module's URL is used unchanged.
		reloadTable(null);
		
	}
	
	/**
	 * When offline, nothing happens: the current list stays and no message is shown.
	 */
	public synchronized void reloadTable(String termoBuscado) {

		// apaga a lista, para poder refaze-la
		if (internetConnection()) {

			if (lista != null) {
				if (adapter != null)
					adapter.clear();
				lista.setAdapter(null);					
				// The header is removed here because a successful load adds it again, which keeps
				// the list at one header.
				lista.removeHeaderView(header);// Remove o item header da
												// listview
			}

			// A new task is built on each call, since an AsyncTask instance can be executed only
			// once.
			FeedRSS feed = new FeedRSS(context);

			feed.execute (termoBuscado);

		}

	}
	
	private boolean internetConnection() {
		return ((MainActivity)context).getAplicacao().internetConnection(context);
	}
	
	class FeedRSS extends AsyncTask<String, Void, String>{

		private Context ctx;
		
		public FeedRSS(Context ctx){
			this.ctx = ctx;
		}
		
		@Override
		protected synchronized void onPreExecute() {
			super.onPreExecute();
			// The single progress dialog is shared by every load, so it is shown only if not
			// already visible.
			if(!progress.isShowing())
				progress.show();
			
			// Each load starts a fresh list on the UI thread, which doInBackground then appends to
			// from the worker thread.
			itemList = new ArrayList<Item>();
		}

		@Override
		protected synchronized String doInBackground(String... params) {
			String returnMessage = null;
			Document doc = null;

			try {
				
				String url = module.getUrl();
				
				Map<Module.Property, String> properties = module.getProperties();
				// The term is appended to the URL as is, with no encoding, and only when
				// SEARCHABLE is "true".
				if(properties != null && "true".equalsIgnoreCase(properties.get(Module.Property.SEARCHABLE))){
					if(params[0] != null){
						url+=params[0];
					}
				}
				// cancela a tarefa se o servidor não responder em 50 segundos
				
				Thread timeout = new Thread(new Runnable(){
					@Override
					public void run() {
						// After 50000 ms the watchdog calls cancel(true), which interrupts the
						// worker, and onCancelled runs instead of onPostExecute. If the stop below
						// is unsupported, the watchdog keeps running, and a cancel after the task
						// has finished has no effect.
						try { Thread.sleep(50000L);
						} catch (InterruptedException e) { e.printStackTrace(); }
						cancel(true);
					}});
				timeout.start();
				
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					// These features turn off external entity expansion. A parser without them
					// throws ParserConfigurationException, which is ignored, and parsing goes on
					// with its defaults.
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// o parser não suporta estas opções
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				// parse(String) treats the string as a URI, so the feed is fetched and parsed in
				// one call.
				doc = db.parse(url.trim());
				
				try {
					timeout.stop();
				} catch (UnsupportedOperationException e) {
				}

				NodeList listItem = doc.getElementsByTagName("item");

				if ( listItem!=null && listItem.getLength() > 0 ) {
					for (int x = 0; x < listItem.getLength(); x++) {
						// Every <item> element anywhere in the document becomes an Item, in
						// document order.
						Item item = new Item(listItem.item(x));
						itemList.add(item);
					}
				} else {
					// o feed não tem itens
					returnMessage = "Nenhum item foi encontrado!";
				}

			} catch (DOMException e) {
				// All parse and I/O failures give the same message. On success returnMessage stays
				// null.
				returnMessage = "Erro ao processar o conteúdo!";

			} catch (ParserConfigurationException e) {
				returnMessage = "Erro ao processar o conteúdo!";

			} catch (SAXException e) {
				returnMessage = "Erro ao processar o conteúdo!";

			} catch (IOException e) {
				returnMessage = "Erro ao processar o conteúdo!";
			}

			return returnMessage;

		}


		@Override
		protected synchronized void onPostExecute(String result) {
			super.onPostExecute(result);

			// A non-empty list takes this path even when result carries a message.
			if ( itemList != null && itemList.size() != 0 ) {
				
				Item i = itemList.get(0);
				
				// The header view is inflated once and reused on later reloads.
				if ( header == null ) {
					LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					header = vi.inflate(R.layout.list_item_header, null);
				}
				
				ImageView item_destaque = (ImageView) header.findViewById(R.id.item_destaque);
				final TextView item_destaque_text = (TextView) header.findViewById(R.id.item_destaque_text);
				item_destaque_text.setTypeface(arial);
				item_destaque_text.setText(i.getTitle());
				
				// The placeholder is set first, so it stays if there is no image or the download
				// fails.
				item_destaque.setImageDrawable(getResources().getDrawable(R.drawable.ic_defaultfeed));
				// The enclosure URL is preferred. Otherwise the first image URL is used, but only
				// when it contains "jpg", "png" or "jpeg".
				if ( i.getEnclosureUrl()!=null && i.getEnclosureUrl().equals("") == false ) {
					// Inicia o donwload da imagem
					Aplicacao.ImageDownloader.download(i.getEnclosureUrl(), item_destaque);
				} else if( i.getUrlImage() != null && !i.getUrlImage().isEmpty() 
						&& (i.getUrlImage().get(0).contains("jpg") || i.getUrlImage().get(0).contains("png") || i.getUrlImage().get(0).contains("jpeg")) ) {
					Aplicacao.ImageDownloader.download(i.getUrlImage().get(0), item_destaque);
				}
				
				OnClickListener ocl = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TabListView.this.context, ItemViewActivity.class);
							// The header always opens the first item, index 0.
							intent.putExtra("index", 0);
							intent.putExtra("list", (ArrayList<Item>) itemList);
							intent.putExtra("decorator", module.getDecorator());
						context.startActivity(intent);
					
					}
				};
				
				item_destaque.setOnClickListener(ocl);
				item_destaque_text.setOnClickListener(ocl);
				
				
				// The adapter is cleared before addHeaderView because older platform versions
				// accept header views only before an adapter is set.
				lista.setAdapter(null);
				// Adiciona o header com o elemento destacado
				lista.addHeaderView(header);
				// preenche a lista
				
				adapter = new ItemAdapter(context, R.layout.list_item_row, itemList.subList (1, itemList.size() ) );
				lista.setAdapter(adapter);
				lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Taps are ignored while offline.
						if( internetConnection()) {
	
							//Header +1!
							Item item = (Item) parent.getItemAtPosition(position);
							// Position 0 is the header, so getItemAtPosition returns the adapter's
							// items. indexOf maps each one back into the full list, for example
							// position 1 gives index 1. Equal items map to the first match.
							int index = itemList.indexOf(item);
	
							Intent intent = new Intent(context, ItemViewActivity.class);
								intent.putExtra("index", index);
								intent.putExtra("list", (ArrayList<Item>) itemList);
								intent.putExtra("decorator", module.getDecorator());
	
							context.startActivity(intent);
							
						}
					}
				});

				progress.dismiss();

			} else {
				progress.dismiss();

				AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
				alertDialog.setTitle("Falha");

				// An empty list shows the message from doInBackground, such as the no-items or
				// processing-error text.
				if(itemList != null && itemList.size() == 0)
					alertDialog.setMessage(result);
				else
					alertDialog.setMessage("Ocorreu um problema na conexão com o servidor.");
					
				alertDialog.setButton("OK", dialogClickListener);
				alertDialog.show();
			}
		}
		
		
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			progress.dismiss();
			AlertDialog alert = new AlertDialog.Builder(context).create();
			alert.setMessage("Por favor, verifique a sua conexão com a internet ou tente novamente mais tarde.");
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setCancelable(true);
			alert.setButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); } });
			alert.show();
		}
		
	}
	
	// fecha o dialog
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	
}
