/*
 * Lists clockface plugins that are not installed yet, parsed from a store listing page with Jsoup
 * and cached in the file more_clockfaces_cache. loadClockfaces checks connectivity and starts a
 * LoadTask, which fetches the page or parses the cache off the UI thread. The task returns 0 on
 * failure, 1 on success or 2 when there is nothing to load. The skipCache flag links the steps: a
 * cached list is shown first, and once it yields items onPostExecute calls loadClockfaces again to
 * fetch the live page and rewrite the cache.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import unnamed.ClockfaceListAdapter;
import unnamed.LabelSet;
import unnamed.PackageChecker;

public class MoreClockfacesActivity extends Activity {
	public static String USER_AGENT =
			"Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.154 Safari/537.36";

	public static String STORE_URL ="https://play.google.com/store/apps/collection/cluster?clp=igM4ChkKEzc0MjE5MzE0ODQyMTI0NzE1NDEQCBgDEhkKEzc0MjE5MzE0ODQyMTI0NzE1NDEQCBgDGAA%3D:S:ANO1ljLIpWE&gsr=CjuKAzgKGQoTNzQyMTkzMTQ4NDIxMjQ3MTU0MRAIGAMSGQoTNzQyMTkzMTQ4NDIxMjQ3MTU0MRAIGAMYAA%3D%3D:S:ANO1ljK9cO8";

	public ProgressBar progressBar;
	public ListView listView;
	public LinearLayout noConnectionLayout;
	public TextView checkConnectionText;
	private ImageButton retryButton;

	private ArrayList<LabelSet> clockfaces;
	private Context context;
	private ClockfaceListAdapter adapter = null;

	public String fetchedPage = "";
	public String cachedPage="";

	/**
	 * False means the next online load parses the cache; true means it fetches the network page,
	 * and an offline load then returns 2 and leaves the list as it is.
	 */
	private boolean skipCache = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_clockfaces);

		progressBar = (ProgressBar)findViewById(R.id.loadingProgressBar);
		listView = (ListView)findViewById(R.id.clockfacesListView);
		noConnectionLayout = (LinearLayout)findViewById(R.id.noConnectionLayout);
		checkConnectionText = (TextView)findViewById(R.id.checkConnectionTextView);
		retryButton = (ImageButton)findViewById(R.id.retryImageButton);
		retryButton.setOnClickListener(retryListener);

		clockfaces = new ArrayList<>();

		context = this;


		skipCache = false;

		loadClockfaces();
	}

	View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			loadClockfaces();

		}
	};

	public void showOfflineState() {
		noConnectionLayout.setOrientation(LinearLayout.HORIZONTAL);
		noConnectionLayout.setBackgroundColor(Color.parseColor("#902020"));
		checkConnectionText.setTextColor(Color.parseColor("#ffffff"));
		checkConnectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		retryButton.setColorFilter(Color.parseColor("#ffffff"));
		ViewGroup.LayoutParams params = retryButton.getLayoutParams();
		params.width =(int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				25, getResources().getDisplayMetrics());
		// Square button of 25 dp converted to pixels for the current density.
		params.height = params.width;


		noConnectionLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public void loadClockfaces() {
		cachedPage = PackageChecker.readFile(context,"more_clockfaces_cache");

		ConnectivityManager cm = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();

		if(isConnected) {
			// With no cache to show, go straight to the network.
			if(cachedPage==null || cachedPage.length()==0) {
				skipCache=true;
			}

			noConnectionLayout.setVisibility(View.GONE);

			new LoadTask().execute(true);

		} else {

			// An empty non-null cache still starts a load, which then finds no card list and
			// returns 0.
			if(cachedPage!=null){
				noConnectionLayout.setVisibility(View.VISIBLE);
				showOfflineState();

				new LoadTask().execute(false);

			} else {
				// Nothing cached and no network: only the no-connection bar with its retry button
				// is shown.
				progressBar.setVisibility(View.GONE);
				noConnectionLayout.setVisibility(View.VISIBLE);
			}
		}

	}


	class LoadTask extends AsyncTask<Boolean,Integer,Long> {

		private LoadTask() {
		}

		// Runs in UI before background thread is called
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressBar.setVisibility(View.VISIBLE);
		}

		// This is run in a background thread
		@Override
		protected Long doInBackground(Boolean... params) {
			// Any exception ends in the catch and returns 0 before clockfaces is replaced, so the
			// previous list stays. This includes a missing card-list container, where first()
			// yields null.
			try {


				Document doc = null;

				if(params[0]==true && skipCache) {
					Locale locale = Locale.getDefault();

					String language = locale.getLanguage();
					if(language.length()==0)
						language = "en";

					// For a de_DE locale this gives de-DE,de;q=0.8, and hl=de is added to the URL;
					// an empty language falls back to en.
					String accept_language = locale.toString().replace('_','-')
							.concat(",").concat(language)
							.concat(";q=0.8");

					doc = Jsoup.connect(STORE_URL + "&hl=" + language)
							.header("Accept-Language", accept_language)
							.data("language", locale.getDisplayLanguage(Locale.ENGLISH))
							.get();

					fetchedPage = doc.outerHtml();
				} else {
					// A network fetch was wanted but the device is offline: nothing to parse, so
					// report 2.
					if(skipCache == true)
						return 2l;
					// Cleared so onPostExecute does not write the cache back over itself.
					fetchedPage = "";
					doc = Jsoup.parse(cachedPage);
				}

				// Get the item list of html
				Elements elems = doc
						.getElementsByClass("id-card-list card-list two-cards")
						.first()
						.getElementsByClass("card");

				// A new list: the one shown stays as it is until onPostExecute hands this one on.
				clockfaces = new ArrayList<>();

				PackageManager pm = getApplicationContext().getPackageManager();

				// Parse each list item
				for (int elemNum = elems.size()-1;  elemNum>=0;--elemNum) {
					// Cards are walked from last to first, so the list shows them in reverse page
					// order.
					Element element = elems.get(elemNum);
					String docid = element.attr("data-docid");

					// Cards whose docid lacks this prefix are skipped.
					if(!docid.startsWith("com.lansavan.bsclocks.plugins.analog")) continue;

					// Skip plugins that are already installed
					if(PackageChecker.isPackageInstalled(docid,pm)) {
						continue;
					}

					LabelSet newElement = new LabelSet();

					newElement.packageId = docid;

					Elements titleItem =
							element
									.getElementsByClass("title");

					if(titleItem.size()>0) {
						newElement.title =
								titleItem
										.first()
										.attr("title");
					} else
						newElement.title = "No title";


					Elements display_price = element.getElementsByClass("display-price");

					if(display_price.size()>0) {
						newElement.price = display_price.first().text();
					} else {
						newElement.price = "";
					}

					Elements coverElement = element.getElementsByClass("cover");

					if(coverElement.size()>0) {
						Elements img = coverElement
								.first()
								.getElementsByTag("img");
						if(img.size()>0) {
							// Protocol-relative addresses beginning with // get https: prefixed;
							// when the cover has no img, imageUrl is not set here.
							String imgSrc = img.first().attr("data-cover-large");
							if(imgSrc.startsWith("//"))
								imgSrc = "https:".concat(imgSrc);
							newElement.imageUrl = imgSrc;

							Log.d("MoreClockfacesActivity",newElement.imageUrl);
						}

					} else {
						newElement.imageUrl = "";
					}


					clockfaces.add(newElement);
				}

			} catch (Exception e) {
				Log.d("LoadingTask","Jsoup exception!");
				e.printStackTrace();

				return 0L;
			}
			return 1L;
		}

		// This runs in UI when background thread finishes
		@Override
		protected void onPostExecute(Long result) {

			try{

				// Hide loading ui here
				progressBar.setVisibility(View.INVISIBLE);

				// 2 means offline with a network fetch wanted; the list already shown is left
				// untouched.
				if(result == 2l) {
					// No cache
					return;
				}

				// On failure the bar is shown, but the adapter is still rebuilt from clockfaces,
				// which then holds the last list.
				if(result == 0l) {
					noConnectionLayout.setVisibility(View.VISIBLE);
				}

				adapter = new ClockfaceListAdapter(context,clockfaces);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);


				// Only a page fetched from the network is cached; a parse of the cache leaves
				// fetchedPage empty.
				if(result == 1l && fetchedPage.length()>0) {

					cachedPage = fetchedPage;

					PackageChecker.writeFile(context,"more_clockfaces_cache",fetchedPage);
				}


				// A reload happens only on the step from false to true. A cache parse that found
				// items flips skipCache and triggers the network fetch. After the fetch skipCache
				// was already true, so the chain stops there.
				boolean skippedCache = skipCache;
				skipCache = clockfaces.size()>0;

				if(!skippedCache && skipCache) {
					loadClockfaces();
				}



			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Set values in ui
		@Override
		protected void onProgressUpdate(Integer... values) {
		}


	}
}
