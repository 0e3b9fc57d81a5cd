/*
 * Starts the Spring Boot application, with scheduled tasks and caching switched on by the
 * annotations on the class.
 */
package com.api.BetStrat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
@EnableCaching
public class BetStratApplication {

	private static final Logger log = LoggerFactory.getLogger(BetStratApplication.class);

	public static void main(String[] args) {
		// Logged before run is called, so the message appears even if context startup then fails.
		log.info("Started BetStrat App !");
		SpringApplication.run(BetStratApplication.class, args);
	}
}
