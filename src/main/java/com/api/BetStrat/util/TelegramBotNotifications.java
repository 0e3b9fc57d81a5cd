/*
 * Posts text messages to one chat through the Telegram Bot API. Spring creates the component and
 * calls the @Value setters. These copy the base URL, bot token and chat id from properties into
 * static fields, so the static sendToTelegram can be called from anywhere once the bean exists.
 * I/O and URI-building errors are logged as errors and not rethrown, so a failed notification
 * never interrupts the caller.
 */
package com.api.BetStrat.util;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TelegramBotNotifications {

    private static final Logger LOGGER = LoggerFactory.getLogger(TelegramBotNotifications.class);

    private static final CloseableHttpClient httpClient = HttpClients.createDefault();

    private static String baseUrl;

    private static String botToken;

    private static String chatId;

    @Value("${telegram.base-url}")
    public void setBaseUrl(String baseUrl) {
        TelegramBotNotifications.baseUrl = baseUrl;
    }

    @Value("${telegram.bot-token}")
    public void setBotToken(String botToken) {
        TelegramBotNotifications.botToken = botToken;
    }

    @Value("${telegram.chat-id}")
    public void setChatId(String chatId) {
        TelegramBotNotifications.chatId = chatId;
    }

    /**
     * Sends the message to the configured chat with the Bot API's sendMessage
     * @param message
     */
    public static void sendToTelegram(String message) {
        try {
            // The token goes in the path, and the chat id and text go in as query parameters,
            // which URIBuilder encodes.
            URI uri = new URIBuilder(baseUrl + "/bot" + botToken + "/sendMessage")
                    .addParameter("chat_id", chatId)
                    .addParameter("text", message)
                    .build();
            HttpPost request = new HttpPost(uri);

            // try-with-resources closes the response so that the shared client's connection is
            // released for the next call.
            try (CloseableHttpResponse response = httpClient.execute(request)) {
                HttpEntity entity = response.getEntity();
                LOGGER.info("Response from Telegram: " + response.getStatusLine().toString());
                if (entity != null) {
                    // The body is read only so that it can be logged at debug level.
                    LOGGER.debug(EntityUtils.toString(entity));
                }
            }
        } catch (IOException | URISyntaxException e) {
            LOGGER.error("unable to send telegram message: " + e.getMessage());
        }
    }
}
