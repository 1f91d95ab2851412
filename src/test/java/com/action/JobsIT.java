/*
 * Integration tests that drive the web app over HTTP and check each answer's status and body text
 * exactly. Every test shares the base address, the run suffix RUN and the client nobody, which
 * never signs in. Tests that need a user get a fresh client from signedUp, whose cookie jar
 * carries the signed-in session into later requests. Requests go through sendAsync, either
 * directly for concurrent batches or through the blocking send, get and post helpers. answers and
 * json then assert on the reply, and bookingDates is requested once before any test runs.
 */
package com.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the web app, over HTTP against it running in Jetty on the real database, whose sample
 * has show 1 of movie 1 in theatre 1 of city 1. Mail addresses and seats are new on each run.
 */
public class JobsIT {
    /**
     * Paths are appended with no leading slash, so a value given in app.url must end in "/".
     */
    static final String APP = System.getProperty("app.url", "http://localhost:8080/application1/");
    /**
     * The value is always below 1_000_000_000, for example 1_700_000_123_456 % 1_000_000_000 =
     * 123_456. It is appended to mail addresses and added to seat numbers, so a rerun does not
     * collide with rows left by earlier runs.
     */
    static final long RUN = System.currentTimeMillis() % 1_000_000_000L;
    /**
     * One shared client without a user, reused by every test for anonymous requests.
     */
    static final HttpClient nobody = browser();
    /**
     * Day and month carry no leading zero and the year has two digits, matching the strings the
     * app returns.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/yy");

    /** A client with its own cookies, and so its own session. */
    static HttpClient browser() {
        // The CookieManager keeps the session cookie, so every request on the same client shares
        // one server session.
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    static HttpResponse<String> send(HttpClient client, String method, String path, String body) throws Exception {
        // Blocks until the reply arrives; a transport failure surfaces as an ExecutionException.
        return sendAsync(client, method, path, body).get();
    }

    /** Sends a request and does not wait for its answer, so that several can be in flight at once. */
    static CompletableFuture<HttpResponse<String>> sendAsync(HttpClient client, String method, String path, String body) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(APP + path));
        if (body != null) {
            // The content type is picked from the first character: a body starting with "{" is
            // sent as JSON, and any other body, including "", is sent as form data.
            request.header("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        }
        // A null body sends no body at all, which is how the GET helper calls this.
        request.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
        return client.sendAsync(request.build(), BodyHandlers.ofString());
    }

    static HttpResponse<String> get(HttpClient client, String path) throws Exception {
        return send(client, "GET", path, null);
    }

    static HttpResponse<String> post(HttpClient client, String path, String body) throws Exception {
        return send(client, "POST", path, body);
    }

    static void answers(int status, String body, HttpResponse<String> response) {
        // The response body is the failure message, so a wrong status shows what the server said.
        assertEquals(response.body(), status, response.statusCode());
        assertEquals(body, response.body());
    }

    static JSONArray json(HttpResponse<String> response) throws Exception {
        // The status is checked before parsing; a body that is a JSON object instead of an array
        // fails on the cast.
        assertEquals(response.body(), 200, response.statusCode());
        return (JSONArray) new JSONParser().parse(response.body());
    }

    static HttpClient signedUp(String mail) throws Exception {
        HttpClient client = browser();
        // The expected result is 200 with an empty body, and the returned client is then treated
        // as signed in without a separate login.
        answers(200, "", post(client, "signup", "{\"mail\":\"" + mail + "\",\"password\":\"pw\"}"));
        return client;
    }

    /** The seats that shows lists as booked for show 1. */
    static JSONArray bookedSeats() throws Exception {
        // Reads the first entry of the show list. json-simple parses whole numbers as Long, so
        // long seat values compare equal to its elements.
        return (JSONArray) ((JSONObject) json(get(nobody, "shows?city=1&movie=1&theatreId=1")).get(0)).get("bookedSeat");
    }

    @BeforeClass
    public static void fillBookingDates() throws Exception {
        // Only checks for a 200 array reply; the dates themselves are discarded here.
        json(get(nobody, "bookingDates?city=1&movie=1"));
    }

    @Test
    public void homePage() throws Exception {
        assertTrue(get(nobody, "").body().contains("<form action=\"signup\""));
        // The root path and "home" must serve the identical page.
        assertEquals(get(nobody, "").body(), get(nobody, "home").body());
    }

    @Test
    public void signUpSignsInAndRefusesATakenMail() throws Exception {
        String mail = "new" + RUN + "@example.org";
        answers(200, "[]", get(signedUp(mail), "tickets"));
        // The mail is refused from a new session and with a different password; the expected text
        // includes its trailing space.
        answers(400, "MAIL ALREADY TAKEN... :( ", post(browser(), "signup", "{\"mail\":\"" + mail + "\",\"password\":\"x\"}"));
        assertEquals(400, get(browser(), "signup").statusCode());
    }

    @Test
    public void logInChecksMailAndPassword() throws Exception {
        String mail = "login" + RUN + "@example.org";
        signedUp(mail);
        HttpClient client = browser();
        // Prefixing "no" makes a mail that was never signed up.
        answers(400, "INVALID MAILID", get(client, "login?email=no" + mail + "&password=pw"));
        answers(400, "INVALID PASSWORD", get(client, "login?email=" + mail + "&password=bad"));
        answers(200, "", get(client, "login?email=" + mail + "&password=pw"));
        answers(200, "[]", get(client, "tickets"));
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        HttpClient client = signedUp("logout" + RUN + "@example.org");
        HttpResponse<String> response = get(client, "logout");
        assertEquals(302, response.statusCode());
        // The redirect target ends in the context path without a trailing slash.
        assertTrue(response.headers().firstValue("Location").get().endsWith("/application1"));
        // The same cookie jar is used after logout, so the 400 proves the session lost its user.
        assertEquals(400, get(client, "tickets").statusCode());
    }

    @Test
    public void guardTurnsAwayRequestsWithNoUser() throws Exception {
        // RUN + 9 falls outside the seats used by addSeatBooksFreeSeatsOnly (RUN + 1 to 4 and RUN
        // + 10 to 109).
        long seat = RUN + 9;
        for (String path : new String[] {"seat", "addseat", "addticket", "tickets", "tickets.action"}) {
            // Each guarded path must answer 400 with an empty body, even with a complete form.
            answers(400, "", post(nobody, path, "city=1&movie=1&date=1&theatreId=1&showId=1&dateId=1&bookedSeat=" + seat));
        }
        // Confirms that none of the refused requests booked the seat anyway.
        assertFalse(bookedSeats().contains(seat));
        assertEquals(404, get(nobody, "other/tickets").statusCode());
    }

    @Test
    public void citiesAndMovies() throws Exception {
        assertTrue(json(get(nobody, "cities")).toString().contains("{\"city\":\"Chennai\",\"cityId\":\"1\"}"));
        assertEquals("[{\"movie\":\"The Long Night\",\"movieId\":1},{\"movie\":\"River Song\",\"movieId\":2}]",
                json(get(nobody, "movies?cityId=1")).toString());
        answers(401, "CITY NOT FOUND", get(nobody, "movies?cityId=99"));
        // A non-numeric id gets the same answer as an unknown one.
        answers(401, "CITY NOT FOUND", get(nobody, "movies?cityId=one"));
        answers(405, "MISMATCH SERVICE", post(nobody, "movies", "cityId=1"));
    }

    @Test
    public void bookingDatesAreTodayAndTheNextTwoDays() throws Exception {
        JSONArray dates = json(get(nobody, "bookingDates?city=1&movie=1"));
        assertEquals(3, dates.size());
        for (int i = 0; i < 3; i++) {
            // The keys run date1 to date3, and entry i is i days after today.
            assertEquals(LocalDate.now().plusDays(i).format(DAY), ((JSONObject) dates.get(i)).get("date" + (i + 1)));
        }
        // Refills at once, and tickets booked while they run, all see the three dates.
        HttpClient client = signedUp("dates" + RUN + "@example.org");
        // All 60 requests are started before any is awaited, so refills and bookings overlap on
        // the server.
        List<CompletableFuture<HttpResponse<String>>> refills = new ArrayList<>(), bookings = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            refills.add(sendAsync(nobody, "GET", "bookingDates?city=1&movie=1", null));
            bookings.add(sendAsync(client, "POST", "addticket", "dateId=3&showId=1&bookedSeat=5"));
        }
        for (CompletableFuture<HttpResponse<String>> refill : refills) {
            assertEquals(3, json(refill.get()).size());
        }
        for (CompletableFuture<HttpResponse<String>> booking : bookings) {
            answers(200, "", booking.get());
        }
        for (Object ticket : json(get(client, "tickets"))) {
            // Every ticket from dateId=3 must carry the date two days ahead, even though refills
            // ran during the booking.
            assertEquals(LocalDate.now().plusDays(2).format(DAY), ((JSONObject) ticket).get("date"));
        }
    }

    @Test
    public void theatresShowsAndSeatCheckTheirChoices() throws Exception {
        assertEquals("[{\"theatreName\":\"Star Cinemas\",\"theatreId\":1},{\"theatreName\":\"Lake View\",\"theatreId\":2}]",
                json(get(nobody, "theatres?city=1&movie=1&date=1")).toString());
        answers(401, "CITY NOT FOUND", get(nobody, "theatres?city=99&movie=1&date=1"));
        answers(401, "MOVIE NOT FOUND", get(nobody, "theatres?city=1&movie=3&date=1"));
        answers(401, "INVALID DATE", get(nobody, "theatres?city=1&movie=1&date=4"));
        answers(401, "INVALID DATE", get(nobody, "theatres?city=1&movie=1"));
        assertEquals(2, json(get(nobody, "shows?city=1&movie=1&theatreId=1")).size());
        answers(401, "THEATRE NOT FOUND", get(nobody, "shows?city=1&movie=1&theatreId=3"));
        HttpClient client = signedUp("seat" + RUN + "@example.org");
        answers(200, "", post(client, "seat", "city=1&movie=1&theatreId=1&showId=1"));
        answers(401, "SHOW NOT FOUND", post(client, "seat", "city=1&movie=1&theatreId=1&showId=3"));
        answers(401, "SHOW NOT FOUND", post(client, "seat", "city=1&movie=1&theatreId=1"));
        answers(400, "MISMATCH REQUEST", get(client, "seat?city=1&movie=1&theatreId=1&showId=1"));
    }

    @Test
    public void addSeatBooksFreeSeatsOnly() throws Exception {
        long first = RUN + 1, second = RUN + 2, third = RUN + 3;
        HttpClient client = signedUp("addseat" + RUN + "@example.org");
        String booking = "addseat?city=1&movie=1&date=2&theatreId=1&showId=1&bookedSeat=";
        // The parameters ride in the query string with an empty form body; the seats are separated
        // by commas.
        answers(200, "", post(client, booking + first + "," + second, ""));
        assertTrue(bookedSeats().containsAll(List.of(first, second)));
        // The body of a 401 names the taken seat, and the free seat in the same request must not
        // be booked either.
        answers(401, Long.toString(second), post(client, booking + third + "," + second, ""));
        assertFalse(bookedSeats().contains(third));
        // People who take the same free seat at once, each after ten seats of their own: one of them gets it.
        long shared = RUN + 4;
        List<CompletableFuture<HttpResponse<String>>> sent = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            StringBuilder seats = new StringBuilder();
            // Batch i holds seats RUN + 10 + 10i to RUN + 19 + 10i, for example RUN + 100 to 109
            // when i is 9, so no two batches overlap except on the shared seat appended last.
            for (long seat = RUN + 10 + 10 * i; seat < RUN + 20 + 10 * i; seat++) {
                seats.append(seat).append(',');
            }
            sent.add(sendAsync(client, "POST", booking + seats + shared, ""));
        }
        int booked = 0;
        for (CompletableFuture<HttpResponse<String>> answer : sent) {
            // Only a 200 counts as a successful booking.
            booked += answer.get().statusCode() == 200 ? 1 : 0;
        }
        assertEquals(1, booked);
        // The shared seat must appear exactly once in the booked list.
        assertEquals(1, Collections.frequency(bookedSeats(), shared));
    }

    @Test
    public void ticketsListTheUsersOwnNewestFirst() throws Exception {
        HttpClient client = signedUp("ticket" + RUN + "@example.org");
        answers(200, "", post(client, "addticket", "dateId=2&showId=1&bookedSeat=1,2"));
        answers(200, "", post(client, "addticket", "dateId=3&showId=2&bookedSeat=7"));
        JSONArray tickets = json(get(client, "tickets"));
        assertEquals(2, tickets.size());
        JSONObject newest = (JSONObject) tickets.get(0);
        // The ticket for show 2 added second is listed first; its seat comes back as the string
        // "7".
        assertEquals("7", newest.get("seat"));
        assertEquals("18:30", newest.get("showTime"));
        assertEquals(LocalDate.now().plusDays(2).format(DAY), newest.get("date"));
        // A different user sees none of these tickets.
        assertEquals("[]", json(get(signedUp("other" + RUN + "@example.org"), "tickets")).toString());
    }
}
