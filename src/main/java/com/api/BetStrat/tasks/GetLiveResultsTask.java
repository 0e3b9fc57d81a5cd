/*
 * Fetches the current live matches from a local HTTP service, turns each into a "home Vs away"
 * line and sends them as one Telegram message. When the request or parsing fails, or no matches
 * come back, nothing is sent.
 */
package com.api.BetStrat.tasks;

import com.api.BetStrat.util.TelegramBotNotifications;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GetLiveResultsTask {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetLiveResultsTask.class);
	
	/**
	 * One default HTTP client per bean, reused by every run.
	 */
	private final CloseableHttpClient httpClient = HttpClients.createDefault();


	/**
	 * Lets any checked exception thrown outside the try block leave run without a throws clause.
	 */
	@SneakyThrows
	public void  run() {
		
		LOGGER.info("GetLiveResultsTask() at "+  Instant.now().toString());
		JSONArray liveMatches = null;

		List<String> liveHTNilFromAcademia =new ArrayList<>();
		
		HttpGet request = new HttpGet("http://localhost:8000/live-matches");
		
		// On an IO or JSON failure the exception is printed and liveMatches stays null, so the run
		// ends without a message.
		try (CloseableHttpResponse response = httpClient.execute(request)) {

			HttpEntity entity = response.getEntity();
			LOGGER.info("Response from HistoricData API: " + response.getStatusLine().toString());
			
			if (entity != null) {
				// return it as a String
				String result = EntityUtils.toString(entity);
				liveMatches= new JSONArray(result);

			}
									
		} catch (IOException e) {
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		// transforms JSONArray into something i can work with (i.e. String)
		if (liveMatches != null) {
			for(int i=0; i<liveMatches.length(); i++){
				// Each element must be an object with string fields homeTeam and awayTeam,
				// otherwise a JSONException escapes run. For example,
				// {"homeTeam":"A","awayTeam":"B"} becomes "A Vs B".
				JSONObject match = (JSONObject) liveMatches.get(i);
				liveHTNilFromAcademia.add( String.format("%s Vs %s", match.getString("homeTeam"), match.getString("awayTeam")));
				
			}
		}
		// An empty list means nothing was live, so no message is sent.
		if (liveHTNilFromAcademia.size()>0) {
			// building telegram message
			String telegramMessage = String.format("\u00e2\u0161\u00a0  ::: LIVE ::: \u00e2\u0161\u00a0  \r\n\r\n- %s",
					StringUtils.join(liveHTNilFromAcademia, "\r\n- "));


			TelegramBotNotifications.sendToTelegram(telegramMessage);
		}
		

	}
	
	
}
