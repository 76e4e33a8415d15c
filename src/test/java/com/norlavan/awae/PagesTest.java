/*
 * Drives the HTML pages end to end: plain views, registration, login and logout with session
 * invalidation, threads and replies, sorting of thread and post lists, admin editing of settings,
 * and the cookie-based login mode. Every name comes from newName, so runs can share one database,
 * and list checks filter by that name to ignore rows from other tests. Both tests that change a
 * setting put it back through ConfigService in a finally block, so registration stays open and
 * advanced_auth stays off for the rest of the suite. The admin account is the seeded one.
 */
package com.norlavan.awae;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.norlavan.awae.dao.UserDao;
import com.norlavan.awae.domain.ConfigKV;
import com.norlavan.awae.domain.ForumThread;
import com.norlavan.awae.domain.User;
import com.norlavan.awae.service.ConfigService;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

class PagesTest extends WebTest {

    /**
     * Password of the seeded admin account; if the seed changes, every admin test fails at login's
     * redirect check.
     */
    static final String ADMIN_PASSWORD = "l0gicb0mb-admin";

    @Autowired
    UserDao userDao;
    @Autowired
    ConfigService configService;

    /** A user who is not of the domain package, though it passes for one. */
    static class ForeignUser extends User {
        private static final long serialVersionUID = 1L;
    }

    @Test
    void plainPagesRenderTheirViews() throws Exception {
        mvc.perform(get("/")).andExpect(view().name("index"));
        mvc.perform(get("/index")).andExpect(view().name("index"));
        mvc.perform(get("/about")).andExpect(view().name("about"));
        // A POST to /careers renders the about view, so that mapping is checked on its own.
        mvc.perform(post("/careers")).andExpect(view().name("about"));
        // The flash attribute appears in the body of the interim page.
        mvc.perform(get("/interim").flashAttr("msg", "Hold on")).andExpect(content().string(containsString("Hold on")));
        mvc.perform(get("/error")).andExpect(view().name("error"));
        mvc.perform(get("/registration")).andExpect(view().name("registration"));
        mvc.perform(get("/register")).andExpect(view().name("registration"));
        // Both methods of /register show the registration form without creating an account.
        mvc.perform(post("/register")).andExpect(view().name("registration"));
        mvc.perform(get("/login")).andExpect(view().name("login"));
        mvc.perform(get("/forgotPassword")).andExpect(view().name("forgot_password"));
    }

    @Test
    void registerLogInAndOut() throws Exception {
        String name = newName("acct");
        // A successful registration renders interim directly, with the message in the model,
        // instead of redirecting.
        mvc.perform(post("/registration").param("register_name", name)
                .param("register_email", name + "@example.com").param("register_password", "password1"))
            .andExpect(view().name("interim")).andExpect(model().attribute("msg", "Registration complete!"));

        // A wrong password keeps the login view and sets a generic message that does not say which
        // field failed.
        mvc.perform(post("/login").param("login_name", name).param("login_password", "wrong-password"))
            .andExpect(view().name("login")).andExpect(model().attribute("msg", "Invalid username or password."));

        MockHttpSession session = login(name, "password1");
        // A session that is already logged in is sent from /login on to /user.
        mvc.perform(get("/login").session(session)).andExpect(redirectedUrl("/user"));
        mvc.perform(get("/user").session(session)).andExpect(view().name("user"))
            .andExpect(content().string(containsString(name + "@example.com")));
        // GET /exit invalidates the whole session, which the next line checks on the mock session.
        mvc.perform(get("/exit").session(session)).andExpect(redirectedUrl("/index"));
        assertThat(session.isInvalid()).isTrue();

        session = login(name, "password1");
        // POST /exit also logs out; afterwards the old session no longer reaches /user.
        mvc.perform(post("/exit").session(session)).andExpect(redirectedUrl("/index"));
        mvc.perform(get("/user").session(session)).andExpect(redirectedUrl("/index"));
    }

    @Test
    void threadsRepliesProfilesAndActivity() throws Exception {
        String name = newName("poster");
        register(name, name + "@example.com", "password1");
        MockHttpSession session = login(name, "password1");
        // getUserIdByName returns a boxed id that is unboxed here; for an unknown name it returns
        // null, as the admin test shows.
        int id = userDao.getUserIdByName(name);

        // The B-titled thread is created first and the A-titled one later, so title order and id
        // order come out opposite.
        String location = newThread(session, "B" + name, "first");
        assertThat(location).startsWith("/forums/thread/");
        // A reply redirects back to the thread, which then shows two posts and links the poster's
        // name to their activity page.
        mvc.perform(post(location + "/reply").session(session).param("message", "second")).andExpect(redirectedUrl(location));
        mvc.perform(get(location).session(session)).andExpect(view().name("threads"))
            .andExpect(model().attribute("posts", hasSize(2)))
            .andExpect(content().string(containsString("href=\"/forums/" + name + "\"")));
        // /forums/thread without an id falls back to the forum list.
        mvc.perform(get("/forums/thread")).andExpect(redirectedUrl("/forums"));

        newThread(session, "A" + name, "third");
        // By title A sorts before B; by id B comes first because it has the lower id, having been
        // created first.
        assertThat(titlesOf(name, "title")).containsExactly("A" + name, "B" + name);
        assertThat(titlesOf(name, "id")).containsExactly("B" + name, "A" + name);

        // The profile by numeric id shows the user's email.
        mvc.perform(get("/user/" + id).session(session)).andExpect(view().name("user"))
            .andExpect(content().string(containsString(name + "@example.com")));
        // Three posts in all: the two opening posts plus one reply.
        mvc.perform(get("/user/" + id + "/posts").param("sort", "thread_id").session(session))
            .andExpect(view().name("user")).andExpect(model().attribute("posts", hasSize(3)));
        // The activity page needs no session and lists one entry per post.
        mvc.perform(get("/forums/" + name).param("sort", "title")).andExpect(view().name("user_activity"))
            .andExpect(model().attribute("user", name)).andExpect(model().attribute("activities", hasSize(3)));

        // a sort that names no column is left out of the query, not run into it
        assertThat(titlesOf(name, "creator")).hasSize(2);
        // An unknown column leaves the list unsorted but complete.
        mvc.perform(get("/user/" + id + "/posts").param("sort", "nosuch").session(session))
            .andExpect(model().attribute("posts", hasSize(3)));
        mvc.perform(get("/forums/" + name).param("sort", "nosuch")).andExpect(model().attribute("activities", hasSize(3)));
        // A value with a direction and a second ordering term still yields all three activities.
        mvc.perform(get("/forums/" + name).param("sort", "title DESC,1")).andExpect(model().attribute("activities", hasSize(3)));
        // spaces are stripped from a sort, a tab before its direction is kept
        mvc.perform(get("/user/" + id + "/posts").param("sort", "id\tDESC").session(session))
            .andExpect(model().attribute("posts", hasSize(3)));
        // The public activity page accepts the same tab-separated form.
        mvc.perform(get("/forums/" + name).param("sort", "title\tDESC")).andExpect(model().attribute("activities", hasSize(3)));
    }

    /**
     * Returns where the new-thread POST redirected, a path like /forums/thread/{id}, or null if
     * the response was not a redirect.
     */
    private String newThread(MockHttpSession session, String title, String message) throws Exception {
        return mvc.perform(post("/forums/newThread").session(session).param("title", title).param("message", message))
            .andReturn().getResponse().getRedirectedUrl();
    }

    /** The titles of the threads named for param:name, in the order GET /forums gives them for param:sort. */
    @SuppressWarnings("unchecked")
    private List<String> titlesOf(String name, String sort) throws Exception {
        // Reads the threads list from the model instead of the HTML, so the order checked is the
        // order the controller put them in.
        List<ForumThread> threads = (List<ForumThread>) mvc.perform(get("/forums").param("sort", sort))
            .andExpect(view().name("forums")).andReturn().getModelAndView().getModel().get("threads");
        // Filtering on the name suffix drops threads from other tests and runs while keeping the
        // controller's order.
        return threads.stream().map(ForumThread::getTitle).filter(t -> t.endsWith(name)).collect(Collectors.toList());
    }

    @Test
    void newThreadNeedsTitleMessageAndLogin() throws Exception {
        // Without a session, both posting endpoints send the client to /login.
        mvc.perform(post("/forums/newThread").param("title", "t").param("message", "m")).andExpect(redirectedUrl("/login"));
        mvc.perform(post("/forums/thread/1/reply").param("message", "m")).andExpect(redirectedUrl("/login"));

        String name = newName("quiet");
        register(name, name + "@example.com", "password1");
        MockHttpSession session = login(name, "password1");
        // A missing message or missing title re-renders the form with the error both in the model
        // and in the body.
        mvc.perform(post("/forums/newThread").session(session).param("title", "no message"))
            .andExpect(model().attribute("msg", "Missing title or message."))
            .andExpect(content().string(containsString("Missing title or message.")));
        mvc.perform(post("/forums/newThread").session(session).param("message", "no title"))
            .andExpect(model().attribute("msg", "Missing title or message."));
        // An ordinary account is turned away from /admin to /index.
        mvc.perform(get("/admin").session(session)).andExpect(redirectedUrl("/index"));
    }

    @Test
    void adminEditsSettingsAndClosesRegistration() throws Exception {
        MockHttpSession admin = login("admin", ADMIN_PASSWORD);
        // The admin page lists settings such as password_min_length.
        mvc.perform(get("/admin").session(admin)).andExpect(view().name("admin"))
            .andExpect(model().attribute("msg", "Welcome admin!"))
            .andExpect(content().string(containsString("password_min_length")));
        // /admin/config/ with no id goes back to /admin.
        mvc.perform(get("/admin/config/").session(admin)).andExpect(redirectedUrl("/admin"));

        // Looked up by key because the numeric id depends on how the rows were seeded.
        int id = configId("registration");
        mvc.perform(get("/admin/config/" + id + "/edit").session(admin)).andExpect(view().name("config_edit"))
            .andExpect(model().attribute("key", "registration")).andExpect(model().attribute("value", "true"));
        // The finally block reopens registration even if an assertion fails, so later tests can
        // still register.
        try {
            mvc.perform(post("/admin/config/" + id + "/edit").session(admin).param("key", "registration").param("value", "false"))
                .andExpect(model().attribute("msg", "Update successful."));
            String name = newName("late");
            mvc.perform(post("/registration").param("register_name", name)
                    .param("register_email", name + "@example.com").param("register_password", "password1"))
                .andExpect(model().attribute("msg", "Registration is currently closed. Please check back later."));
            // No row is written for the rejected name.
            assertThat(userDao.getUserIdByName(name)).isNull();
        } finally {
            // Written directly through ConfigService, so the reset does not depend on the admin
            // page working.
            configService.updateValueByKey("registration", "true");
        }

        // Editing with a key that does not exist just redirects to /admin.
        mvc.perform(post("/admin/config/" + id + "/edit").session(admin).param("key", "no_such_key").param("value", "x"))
            .andExpect(redirectedUrl("/admin"));
    }

    @Test
    void advancedAuthKeepsTheUserInACookie() throws Exception {
        MockHttpSession admin = login("admin", ADMIN_PASSWORD);
        int id = configId("advanced_auth");
        try {
            // Once advanced_auth is true, the existing admin session no longer grants access, as
            // the next request shows.
            mvc.perform(post("/admin/config/" + id + "/edit").session(admin).param("key", "advanced_auth").param("value", "true"));
            mvc.perform(get("/admin").session(admin)).andExpect(redirectedUrl("/index"));

            // In this mode login sets a cookie named user, which alone authenticates the following
            // requests without any session.
            Cookie user = mvc.perform(post("/login").param("login_name", "admin").param("login_password", ADMIN_PASSWORD))
                .andExpect(redirectedUrl("/user")).andReturn().getResponse().getCookie("user");
            mvc.perform(get("/admin").cookie(user)).andExpect(view().name("admin"));

            // A cookie cut to half its length, for example 40 characters of an 80-character value,
            // must be refused.
            String half = user.getValue().substring(0, user.getValue().length() / 2);
            mvc.perform(get("/admin").cookie(new Cookie("user", half))).andExpect(redirectedUrl("/index"));
            // A User subclass from the test package with the admin flag set is still refused.
            ForeignUser foreign = new ForeignUser();
            foreign.setUsername("admin");
            foreign.setAdmin(true);
            mvc.perform(get("/admin").cookie(new Cookie("user", serialize(foreign)))).andExpect(redirectedUrl("/index"));
            // a User the client serialized itself carries no signature
            User own = new User();
            own.setUsername("someone");
            // Even a non-admin User serialized by the client is refused at /user.
            mvc.perform(get("/user").cookie(new Cookie("user", serialize(own)))).andExpect(redirectedUrl("/index"));

            // The genuine cookie still authorises the edit that turns the mode off; afterwards the
            // same cookie no longer opens /admin.
            mvc.perform(post("/admin/config/" + id + "/edit").cookie(user).param("key", "advanced_auth").param("value", "false"))
                .andExpect(model().attribute("msg", "Update successful."));
            mvc.perform(get("/admin").cookie(user)).andExpect(redirectedUrl("/index"));
        } finally {
            // Restores the setting even if an assertion above failed, so later tests log in
            // through sessions again.
            configService.updateValueByKey("advanced_auth", "false");
        }
    }

    /**
     * Finds the id of the config row with this key; get() throws NoSuchElementException when no
     * row has that key.
     */
    private int configId(String key) {
        return configService.getAllAsList().stream().filter(kv -> kv.getKey().equals(key)).findFirst().map(ConfigKV::getId).get();
    }

    /**
     * Java-serializes the object and Base64-encodes the bytes, the form the hand-made cookie
     * values take in these tests.
     */
    private static String serialize(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
