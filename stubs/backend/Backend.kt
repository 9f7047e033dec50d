// Backend stand-in. The app's backend (https://partner.leadsapp.example) can't be had, so this small
// HTTPS server takes its place on this machine: it answers every endpoint the app calls, keeps its
// data in memory, is seeded at start from seed.json, and serves the files it makes or receives under
// /files/, and photos as the app's photo hosts do, under /representative/ and /uploads/. OTPs are
// written to the log (no SMS service).
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.lang.management.ManagementFactory
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.security.Security
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.management.ObjectName
import javax.management.StandardMBean
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

private typealias Rec = MutableMap<String, String>

object Backend {
    /** Lets a copy of this class in another class loader of the same JVM reach the running server. */
    interface Control { fun reset(); fun otpFor(mobile: String): String? }

    private const val HOST = "https://partner.leadsapp.example"
    private val NAME = ObjectName("backend:type=StandIn")
    private val ISO = Charsets.ISO_8859_1
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val rnd = SecureRandom()
    private var server: HttpsServer? = null

    private class Reply(val body: Any) : RuntimeException()
    private class Req(val p: Map<String, String>, val files: Map<String, Pair<String, ByteArray>>, val token: String) {
        fun v(k: String) = p[k]?.trim() ?: ""
    }

    private var seed = JsonObject()
    private var users = mutableListOf<Rec>()
    private var temples = mutableListOf<Rec>()
    private var centres = mutableListOf<Rec>()
    private var plans = mutableListOf<Rec>()
    private var profiles = mutableListOf<Rec>()
    private var leads = mutableListOf<Rec>()
    private var fresh = mutableListOf<Rec>()
    private var points = mutableListOf<Rec>()
    private var notes = mutableListOf<Rec>()          // status comments per (client, profile), oldest first
    private val prefs = HashMap<String, Rec>()          // partner preferences per client id
    private val links = LinkedHashSet<String>()        // "kind|client|other": contacted, liked, liked_me, rejected, shared
    private val checkins = HashMap<String, Int>()      // "user|date" -> count
    private val tokens = HashMap<String, String>()     // token -> user id
    private val otps = HashMap<String, String>()       // mobile -> OTP not yet used
    private val issued = HashMap<String, String>()     // mobile -> last OTP issued
    private val files = HashMap<String, Pair<String, ByteArray>>()  // name -> (content type, bytes)
    private var seq = 5000

    @JvmStatic @Synchronized fun start() {
        val mbs = ManagementFactory.getPlatformMBeanServer()
        if (server != null || mbs.isRegistered(NAME)) return
        load()
        val pass = "changeit".toCharArray()
        val ks = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("backend.keystore", "target/tls/server.p12")).use { ks.load(it, pass) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, pass) }
        val ssl = Security.getProvider("Conscrypt")?.let { SSLContext.getInstance("TLS", it) } ?: SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)
        val s = try { HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0) } catch (e: BindException) { return }
        s.httpsConfigurator = HttpsConfigurator(ssl)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend").apply { isDaemon = true } }
        Thread { s.start() }.apply { isDaemon = true; start(); join() }  // a daemon dispatcher: the server ends with the JVM
        server = s
        mbs.registerMBean(StandardMBean(object : Control {
            override fun reset() = Backend.reset()
            override fun otpFor(mobile: String) = Backend.otpFor(mobile)
        }, Control::class.java), NAME)
        println("[backend] serving $HOST on port 443")
    }

    @JvmStatic fun reset() {
        val mbs = ManagementFactory.getPlatformMBeanServer()
        if (server == null && mbs.isRegistered(NAME)) mbs.invoke(NAME, "reset", null, null) else synchronized(this) { load() }
    }

    @JvmStatic fun otpFor(mobile: String): String? {
        val mbs = ManagementFactory.getPlatformMBeanServer()
        return if (server == null && mbs.isRegistered(NAME)) mbs.invoke(NAME, "otpFor", arrayOf(mobile), arrayOf("java.lang.String")) as String?
        else synchronized(this) { issued[mobile] }
    }

    // ---- seed ----

    private fun load() {
        val today = LocalDate.now()
        val text = File(System.getProperty("backend.seed", "stubs/backend/seed.json")).readText()
        seed = JsonParser.parseString(Regex("\\{today([+-]\\d+)?\\}").replace(text) {
            today.plusDays(it.groupValues[1].ifEmpty { "0" }.toLong()).toString()
        }).asJsonObject
        fun list(k: String) = seed.getAsJsonArray(k).map { rec(it.asJsonObject) }.toMutableList()
        users = list("users"); temples = list("temples"); centres = list("centres"); plans = list("plans")
        leads = list("leads").onEach(::normLead); fresh = list("fresh_leads"); points = list("points"); notes = list("comments")
        prefs.clear(); links.clear(); checkins.clear(); tokens.clear(); otps.clear(); issued.clear(); files.clear(); seq = 5000
        profiles = seed.getAsJsonArray("profiles").map { e ->
            val o = e.asJsonObject
            o.getAsJsonObject("pref")?.let { prefs[o["id"].asString] = rec(it) }
            norm(rec(o))
        }.toMutableList()
        seed.getAsJsonObject("interactions").entrySet().forEach { (client, kinds) ->
            kinds.asJsonObject.entrySet().forEach { (kind, ids) ->
                ids.asString.split(",").filter { it.isNotBlank() }.forEach { links += "$kind|$client|${it.trim()}" }
            }
        }
        list("checkins").forEach { checkins["${it["user_id"]}|${it["date"]}"] = it.s("count").toInt() }
        (users + profiles).map { it.s("photo") }.filter { it.isNotEmpty() }.forEachIndexed { i, name ->
            files[name] = "image/png" to png(200, 200) { g -> g.color = Color.getHSBColor(0.55f + i * 0.17f, 0.35f, 0.75f); g.fillRect(0, 0, 200, 200) }
        }
        seed.getAsJsonArray("modules").forEachIndexed { i, m ->
            files["module_${m.asJsonObject["id"].asString}.png"] = "image/png" to png(320, 180) { g ->
                g.color = Color.getHSBColor(0.13f + i * 0.29f, 0.55f, 0.8f); g.fillRect(0, 0, 320, 180)
            }
        }
    }

    private fun rec(o: JsonObject): Rec = o.entrySet().filter { it.value.isJsonPrimitive }.associateTo(LinkedHashMap()) { it.key to it.value.asString }
    private fun Map<String, String>.s(k: String) = this[k] ?: ""

    private fun norm(p: Rec): Rec {
        for ((k, v) in listOf("is_invisible" to "0", "amount_collected" to "0", "plan_name" to "", "photo" to "", "gender" to "",
                "carousel" to "{\"1\":\"\"}", "phone_number" to p.s("mobile"), "whatsapp_number" to p.s("mobile"), "updated_at" to p.s("created_at"))) p.getOrPut(k) { v }
        return p
    }

    private fun normLead(l: Rec): Rec {
        for ((k, v) in listOf("is_done" to "0", "online_score" to "0", "offline_score" to "0", "visited_on" to "", "comments" to "",
                "alt_mobile" to "", "appoint_date" to "", "identity_number" to "", "enquiry_date" to l.s("created_at").take(10), "updated_at" to l.s("created_at"))) l.getOrPut(k) { v }
        return l
    }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val dir = listOf("/files/", "/representative/", "/uploads/").find { path.startsWith(it) }
            val file = if (dir != null) synchronized(this) { files[path.removePrefix(dir)] } else null
            if (file != null) return send(ex, 200, file.second, file.first)
            val q = read(ex)
            val body = synchronized(this) { try { route(path.removePrefix("/api/"), q) } catch (r: Reply) { r.body } }
            send(ex, if (body == null) 404 else 200, gson.toJson(body ?: fail("Not found")).toByteArray(), "application/json; charset=utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
            try { send(ex, 500, gson.toJson(fail("Server error: $e")).toByteArray(), "application/json; charset=utf-8") } catch (ignored: Exception) { }
        } finally { ex.close() }
    }

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun read(ex: HttpExchange): Req {
        val p = LinkedHashMap<String, String>()
        val parts = HashMap<String, Pair<String, ByteArray>>()
        form(ex.requestURI.rawQuery, p)
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        if (type.startsWith("multipart/form-data")) multipart(body, type.substringAfter("boundary=").substringBefore(';').trim('"', ' '), p, parts)
        else if (type.isEmpty() || type.contains("urlencoded")) form(String(body), p)
        return Req(p, parts, ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Token").trim())
    }

    private fun form(s: String?, p: MutableMap<String, String>) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
        p[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun multipart(body: ByteArray, boundary: String, p: MutableMap<String, String>, parts: MutableMap<String, Pair<String, ByteArray>>) {
        val s = String(body, ISO)
        val d = "--$boundary"
        var i = s.indexOf(d)
        while (i >= 0 && !s.startsWith("--", i + d.length)) {
            val next = s.indexOf(d, i + d.length).takeIf { it >= 0 } ?: break
            val part = s.substring(i + d.length, next).removePrefix("\r\n").removeSuffix("\r\n")
            val head = String(part.substringBefore("\r\n\r\n").toByteArray(ISO))
            val bytes = part.substringAfter("\r\n\r\n", "").toByteArray(ISO)
            val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (name != null) if (filename != null) parts[name] = filename to bytes else p[name] = String(bytes)
            i = next
        }
    }

    // ---- endpoints ----

    private fun route(path: String, q: Req): Any? = when (path) {
        "leads/loginOtp" -> {
            val m = q.v("mobile")
            if (users.none { it["mobile"] == m }) mapOf("status" to 0, "message" to "This mobile number is not registered", "phone_number" to m, "save_status" to "N")
            else {
                val otp = (100000 + rnd.nextInt(900000)).toString()
                otps[m] = otp; issued[m] = otp
                println("[backend] OTP for $m: $otp")
                mapOf("status" to 1, "message" to "OTP sent", "phone_number" to m, "save_status" to "Y")
            }
        }
        "leads/login" -> {
            val u = users.find { it["mobile"] == q.v("mobile") }
            if (u == null || q.v("otp").isEmpty() || otps[q.v("mobile")] != q.v("otp")) fail("Invalid OTP")
            else {
                otps.remove(q.v("mobile"))
                val t = ByteArray(20).also { rnd.nextBytes(it) }.joinToString("") { "%02x".format(it) }
                tokens[t] = u.s("id"); u["last_login"] = now()
                mapOf("status" to 1, "token" to t, "user" to u)
            }
        }
        "leads/logout" -> { me(q); tokens.remove(q.token); ok("Logged out") }

        "leads/completeIncomplete" -> {
            val u = me(q)
            fun login(st: Int, msg: String) = mapOf("status" to st, "message" to msg, "phone_number" to q.v("mobile"), "save_status" to if (st == 1) "Y" else "N")
            when {
                q.v("name").isEmpty() || q.v("mobile").isEmpty() -> login(0, "Name and mobile are required")
                activeLead(q.v("mobile")) != null -> login(0, "A lead with this mobile already exists")
                else -> {
                    val l: Rec = linkedMapOf("id" to nextId(leads), "assign_by" to u.s("temple_id"), "assign_to" to u.s("temple_id"),
                        "followup_call_on" to today(), "source" to "App", "created_at" to now())
                    leads += normLead(setLead(l, q)); login(1, "Lead added")
                }
            }
        }
        "leads/editLeadDetails" -> { me(q); setLead(findLead(q.v("id"), false), q)["updated_at"] = now(); ok("Lead details updated") }
        "leads/allLeads" -> { val u = me(q, true); leadTable("leads" to leads.filter { it["is_done"] != "2" && (it["assign_to"] == u["temple_id"] || it["assign_by"] == u["temple_id"]) }.sortedByDescending { it["created_at"] }.map(::lead)) }
        "leads/pendingLeads" -> { val u = me(q, true); leadTable("pending_leads" to leads.filter { pending(it, u.s("temple_id")) }.sortedBy { it["followup_call_on"] }.map(::lead)) }
        "leads/assign" -> {
            val t = me(q, true)["temple_id"]
            leadTable("assign" to leads.filter { it["is_done"] != "2" && if (q.v("type") == "1") it["assign_to"] == t && it["assign_by"] != t else it["assign_by"] == t && it["assign_to"] != t }.map(::lead))
        }
        "leads/addNextFollowUp" -> {
            me(q, true); val l = findLead(q.v("id"), true)
            if (date(q.v("followup_date")) == null) leadFail("A follow-up date (yyyy-MM-dd) is required")
            else { l["followup_call_on"] = q.v("followup_date"); comment(l, q.v("comments")); leadTable("message" to "Follow-up moved to ${q.v("followup_date")}") }
        }
        "leads/setAppointment" -> {
            me(q, true); val l = findLead(q.v("lead_id"), true)
            if (date(q.v("appoint_date")) == null) leadFail("An appointment date (yyyy-MM-dd) is required")
            else {
                l["appoint_date"] = q.v("appoint_date"); l["followup_call_on"] = q.v("appoint_date")
                if (q.v("speed").isNotEmpty()) l["speed"] = q.v("speed")
                comment(l, q.v("comments")); leadTable("message" to "Appointment set for ${q.v("appoint_date")}")
            }
        }
        "leads/rejectLead" -> { me(q, true); findLead(q.v("id"), true)["is_done"] = "2"; leadTable("message" to "Lead removed", "save_status" to "Y") }
        "leads/leadsDataTM" -> activeLead(q.v("mobile"))?.let { mapOf("status" to 1, "message" to "Lead found", "response" to lead(it)) } ?: fail("No lead found for ${q.v("mobile")}")
        "leads/markVisitedTM" -> {
            val l = activeLead(q.v("mobile")) ?: throw Reply(fail("No lead found for ${q.v("mobile")}"))
            val tid = q.v("temple_id").ifEmpty { l.s("assign_to") }
            l["visited_on"] = today(); l["is_done"] = "1"
            if (l.s("identity_number").isEmpty()) l["identity_number"] = "$tid${++seq}"
            val idn = l.s("identity_number")
            mapOf("status" to 1, "message" to "Visit recorded", "identity_number" to idn, "identityNum" to idn, "plans" to plans.map { mapOf("type" to it["type"]) },
                "template" to "Dear ${l.s("name")}, thank you for visiting ${templeName(tid)}. Your identity number is $idn.")
        }
        "leads/leadDataCount" -> {
            val t = me(q).s("temple_id")
            val my = leads.filter { it["assign_to"] == t && it["is_done"] != "2" }
            val cl = profiles.filter { it["temple_id"] == t }
            mapOf("count_followUp" to my.count { pending(it, t) }.toString(),
                "appointment_count" to my.count { it.s("appoint_date") >= today() }.toString(),
                "leads_visits_count" to my.count { it.s("visited_on").isNotEmpty() }.toString(),
                "today_registration_count" to cl.count { it.s("created_at").startsWith(today()) }.toString(),
                "conversion_count_last_fifteen_days" to cl.count { it.s("created_at") >= LocalDate.now().minusDays(15).toString() }.toString())
        }
        "leads/getFreshLeads" -> freshList(me(q, true), "", true)
        "leads/deleteFreshLead" -> {
            val u = me(q, true)
            val f = fresh.find { it["id"] == q.v("id") && it["assign_to"] == u["temple_id"] }
            if (f != null) fresh.remove(f)
            freshList(u, if (f != null) "Fresh lead deleted" else "Fresh lead not found", f != null)
        }
        "leads/checkingIn" -> {
            val k = "${me(q)["id"]}|${today()}"
            checkins[k] = (checkins[k] ?: 0) + 1
            mapOf("check_count" to checkins[k].toString(), "last_checkIn_time" to now().substring(11))
        }
        "leads/getAttendance" -> {
            val u = me(q); val from = date(q.v("from")); val to = date(q.v("to"))
            if (from == null || to == null) mapOf("status" to 0, "message" to "Give from and to dates (yyyy-MM-dd)", "data" to emptyList<Any>())
            else mapOf("status" to 1, "message" to "", "data" to generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.take(366)
                .map { mapOf("date" to it.toString(), "checkInCount" to (checkins["${u["id"]}|$it"] ?: 0).toString()) }.toList())
        }
        "leads/myProfile" -> { val u = me(q); mapOf("profile" to u, "location" to (temple(u["temple_id"]) ?: emptyMap())) }
        "leads/generateIdCard" -> {
            val u = me(q, true); val name = "idcard_${u.s("id")}.png"
            files[name] = "image/png" to card(u)
            mapOf("status" to "1", "message" to "ID card ready", "name" to u["name"], "matchmaker_id_card" to "$HOST/files/$name")
        }
        "leads/uploadProfilePic" -> {
            val u = users.find { it["temple_id"] == q.v("temple_id") } ?: throw Reply(mapOf("status" to "0", "message" to "Unknown temple"))
            val f = q.files["profile_pic"] ?: throw Reply(mapOf("status" to "0", "message" to "No photo received"))
            u["photo"] = store("rep${u.s("id")}", f)
            mapOf("status" to "1", "message" to "Photo updated", "profile_pic" to "$HOST/files/${u["photo"]}")
        }
        "leads/leaderboard" -> {
            val rows = temples.map { t -> t to profiles.filter { it["temple_id"] == t["temple_id"] }.sumOf { money(it["amount_collected"]) } }
                .filter { it.second > 0 }.sortedByDescending { it.second }
            mapOf("amount_graph" to rows.map { mapOf("amount" to it.second.toString(), "temple_id" to it.first["temple_id"], "temple_name" to it.first["name"]) })
        }
        "get_temple_point" -> {
            val pts = points.filter { it["temple_id"] == q.v("temple_id") }
            fun sum(from: String) = pts.filter { it.s("date") >= from }.sumOf { money(it["points"]) }.toString()
            val d = LocalDate.now()
            mapOf("temple_id" to q.v("temple_id"), "point" to mapOf("today" to sum(d.toString()), "week" to sum(d.minusDays(6).toString()), "month" to sum(d.withDayOfMonth(1).toString()), "total" to sum("")))
        }
        "leads/getAllTemples" -> mapOf("all_temples" to temples)
        "viewCentres" -> mapOf("all_temples" to centres)
        "subscription" -> seed["subscription"]
        "getAllCaste" -> seed["castes"]
        "caste_mapping" -> seed["caste_mapping"]
        "leads/getPlanMsg" -> plans.find { it["type"] == q.v("plan_name") }?.let { mapOf("plan_details" to it, "amount" to it["amount"], "credit" to it["credits"], "roka_charge" to it["roka_charge"]) } ?: fail("Unknown plan")

        "categories/all" -> mapOf("modules" to seed.getAsJsonArray("modules").map { e ->
            val m = e.asJsonObject; val vids = m.getAsJsonArray("videos")
            rec(m) + mapOf("thumbnail" to "$HOST/files/module_${m["id"].asString}.png", "children_count" to vids.size().toString(), "status" to "1",
                "question_count" to vids.sumOf { it.asJsonObject.getAsJsonArray("questions").size() }.toString())
        })
        "categories/childCategory" -> mapOf("module_data" to seed.getAsJsonArray("modules").map { it.asJsonObject }.filter { it["id"].asString == q.v("id") }
            .flatMap { m -> m.getAsJsonArray("videos").map { v -> rec(v.asJsonObject) + mapOf("thumbnail" to "$HOST/files/module_${m["id"].asString}.png", "questions" to v.asJsonObject["questions"]) } })

        "leads/getmatch" -> findings(profiles.filter { own(it) && matches(it, q.p) }.map(::matchData), q, "leads/getmatch", "findings")
        // The callers send the client's own gender here, so the other gender is searched.
        "leads/getOtherProfiles" -> findings(profiles.filter { !own(it) && matches(it, q.p + ("gender" to other(q.v("gender")))) }.map(::vip), q, "leads/getOtherProfiles", "profiles")
        "leads/sendSamplePdf" -> {
            val sel = q.v("selections").split(",").map { it.trim(' ', '[', ']') }.distinct().mapNotNull(::byId)
            if (sel.isEmpty()) mapOf("status" to 0, "message" to "No profiles found for this selection", "url" to "", "count" to "0")
            else {
                val name = "sample_${++seq}.pdf"
                files[name] = "application/pdf" to pdf(sample(sel))
                mapOf("status" to 1, "message" to "Sample ready", "url" to "$HOST/files/$name", "count" to sel.size.toString())
            }
        }

        "leads/addNewCustomerTM" -> addCustomer(q)
        "leads/saveFamily" -> updateClient(q, "Family details saved")
        "leads/savePersonal" -> updateClient(q, "Personal details saved")
        "leads/savePreferences" -> {
            val c = byIdn(q.v("identity_number")) ?: throw Reply(fail("Client not found"))
            val pf = prefs.getOrPut(c.s("id")) { linkedMapOf() }
            for (k in "manglik marital_status food_choice occupation citizenship about age_min age_max height_min height_max income_min income_max caste".split(" "))
                if (q.p.containsKey(k)) pf[k] = if (k.startsWith("height")) inches(q.v(k))?.toString() ?: "" else q.v(k)
            ok("Preferences saved") + ("identityNum" to c["identity_number"])
        }
        "leads/getAllProfileLists" -> {
            val cl = profiles.filter { it["temple_id"] == me(q)["temple_id"] }
            mapOf("status" to 1, "message" to "", "leads" to cl.map(::matchData), "premium_leads_count" to cl.count(::premium).toString())
        }
        "contactedProfiles", "sortListProfiles", "interestReceived", "rejectedProfiles" -> {
            val kind = mapOf("contactedProfiles" to "contacted", "sortListProfiles" to "liked", "interestReceived" to "liked_me", "rejectedProfiles" to "rejected").getValue(path)
            val c = client(q)
            page(linked(kind, c.s("id")).mapNotNull(::byId).map { o ->
                mapOf("profile" to profile(o, notesOf(c, o)), "family" to profile(o, notesOf(c, o)), "preferences" to profile(HashMap(prefs[o["id"]].orEmpty()).apply { put("id", o.s("id")) }, null))
            }, q, path, false)
        }
        "premiumPro" -> page(pendingFor(client(q)).filterNot(::own).map(::newMessage), q, path, false)
        "premium_pending" -> {
            val t = me(q)["temple_id"]
            val rows = profiles.filter { it["temple_id"] == t && premium(it) }.map { it to pendingFor(it).size }.filter { it.second > 0 }
            pendingReply(rows.map { profile(it.first, null) }, rows.map { it.second.toString() }, "")
        }
        "seeProfilesSentByWhatsappAssistant" -> { me(q); val c = client(q); pendingReply(linked("shared", c.s("id")).mapNotNull(::byId).map { profile(it, notesOf(c, it)) }, emptyList(), c.s("id")) }
        "premiumSms" -> {
            me(q); val a = byId(q.v("first")); val b = byId(q.v("second"))
            if (a == null || b == null || a === b) fail("Profile not found")
            else { links += "shared|${b["id"]}|${a["id"]}"; ok("Profile of ${a["name"]} shared with ${b["name"]}") }
        }
        "updatePreMeeting" -> {
            val missing = listOf("user_id", "profile_id", "status").filter { q.v(it).isEmpty() }
            when {
                missing.isNotEmpty() -> fail("Missing ${missing.joinToString()}")
                byId(q.v("user_id")) == null || byId(q.v("profile_id")) == null -> fail("Profile not found")
                else -> {
                    notes.add(listOf("user_id", "profile_id", "status", "comment", "meeting_date", "next_date").associateWithTo(LinkedHashMap()) { q.v(it) })
                    ok("Status updated")
                }
            }
        }
        else -> null
    }

    // ---- helpers ----

    private fun ok(msg: String) = mapOf<String, Any?>("status" to 1, "message" to msg)
    private fun fail(msg: String) = mapOf<String, Any?>("status" to 0, "message" to msg)
    private fun today() = LocalDate.now().toString()
    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    private fun date(s: String) = try { LocalDate.parse(s) } catch (e: Exception) { null }
    private fun money(s: String?) = s?.toDoubleOrNull()?.toLong() ?: 0L
    private fun nextId(list: List<Rec>) = ((list.mapNotNull { it["id"]?.toIntOrNull() }.maxOrNull() ?: 0) + 1).toString()
    private fun temple(id: String?) = temples.find { it["temple_id"] == id }
    private fun templeName(id: String?) = temple(id)?.get("name") ?: ""

    /** The signed-in user of the request's token, or an "Unauthorized" reply (status as text when the caller's model has it so). */
    private fun me(q: Req, textStatus: Boolean = false): Rec = tokens[q.token]?.let { id -> users.find { it["id"] == id } }
        ?: throw Reply(mapOf("status" to (if (textStatus) "0" else 0), "message" to "Unauthorized"))

    // leads
    private fun pending(l: Rec, temple: String) = l["assign_to"] == temple && l["is_done"] == "0" && l.s("followup_call_on") <= today()
    private fun activeLead(mobile: String) = leads.find { mobile.isNotEmpty() && it["is_done"] != "2" && (it["mobile"] == mobile || it["alt_mobile"] == mobile) }
    private fun findLead(id: String, textStatus: Boolean) = leads.find { it["id"] == id }
        ?: throw Reply(mapOf("status" to (if (textStatus) "0" else 0), "message" to "Lead not found", "save_status" to "N"))
    private fun leadFail(msg: String) = mapOf("status" to "0", "message" to msg)
    private fun leadTable(vararg kv: Pair<String, Any?>) = linkedMapOf<String, Any?>("status" to "1", "message" to "").apply { putAll(kv) }
    private fun lead(l: Rec) = LinkedHashMap<String, Any?>(l).apply {
        put("lead_id", l["id"]); put("follow_call_date", l["followup_call_on"])
        put("assign_by_name", templeName(l["assign_by"])); put("assign_to_name", templeName(l["assign_to"])); put("temple_mobile", temple(l["temple_id"])?.get("mobile") ?: "")
    }
    private fun setLead(l: Rec, q: Req): Rec {
        for (k in "name mobile alt_mobile followup_call_on is_done comments speed gender age height manglik caste marital_status assign_by assign_to".split(" "))
            if (q.v(k).isNotEmpty() || (k == "alt_mobile" || k == "comments") && q.p.containsKey(k)) l[k] = q.v(k)
        if (q.v("city").isNotEmpty()) l["locality"] = q.v("city")
        l["temple_id"] = l.s("assign_to")
        return l
    }
    private fun comment(l: Rec, c: String) {
        if (c.isNotEmpty()) l["comments"] = if (l.s("comments").isEmpty()) c else l.s("comments") + "--" + c
        l["updated_at"] = now()
    }
    private fun freshList(u: Rec, msg: String, done: Boolean) = mapOf("status" to if (done) "1" else "0", "message" to msg, "freshLeads" to fresh.filter { it["assign_to"] == u["temple_id"] })

    // client profiles
    private fun byId(id: String) = profiles.find { it["id"] == id }
    private fun byIdn(n: String) = profiles.find { n.isNotEmpty() && it["identity_number"] == n }
    private fun client(q: Req) = byId(q.v("user_id")) ?: throw Reply(fail("Client not found"))
    private fun own(p: Rec) = temples.any { it["temple_id"] == p["temple_id"] }
    private fun premium(p: Rec) = p["is_invisible"] == "1" || money(p["amount_collected"]) > 10000 || p.s("plan_name").contains("Premium")
    private fun linked(kind: String, id: String) = links.filter { it.startsWith("$kind|$id|") }.map { it.substringAfterLast('|') }
    private fun other(g: String) = when (g) { "Male" -> "Female"; "Female" -> "Male"; else -> "" }
    private fun ageOf(p: Map<String, String>) = date(p.s("birth_date"))?.let { Period.between(it, LocalDate.now()).years }
    private fun inches(s: String?): Int? = s?.trim()?.let { t -> t.toDoubleOrNull()?.toInt() ?: Regex("(\\d+)'\\s*(\\d*)").find(t)?.let { it.groupValues[1].toInt() * 12 + (it.groupValues[2].toIntOrNull() ?: 0) } }
    private fun pendingFor(c: Rec): List<Rec> {
        val sent = linked("shared", c.s("id")).toSet()
        return profiles.filter { it["id"] != c["id"] && it["id"] !in sent && it.s("gender").isNotEmpty() && !it.s("gender").equals(c.s("gender"), true) && matches(it, prefs[c["id"]].orEmpty()) }
    }

    /** Filter by what a search sends; "Doesn't Matter", "All" or empty accept anything, "A and B" accepts either. */
    private fun matches(p: Rec, f: Map<String, String>): Boolean {
        fun any(k: String) = f[k].isNullOrBlank() || f[k] == "Doesn't Matter" || f[k] == "All"
        fun words(s: String?) = s.orEmpty().split(" and ").map { it.trim().lowercase() }.toSet()
        fun same(k: String, pk: String = k) = any(k) || words(f[k]).intersect(words(p[pk])).isNotEmpty()
        fun range(v: Double?, k: String): Boolean {
            val lo = f["${k}_min"]?.trim()?.toDoubleOrNull(); val hi = f["${k}_max"]?.trim()?.toDoubleOrNull()
            return lo == null && hi == null || v != null && (lo == null || v >= lo) && (hi == null || v <= hi)
        }
        val castes = f["caste"].orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() && !it.equals("All", true) }
        return (f["gender"].isNullOrBlank() || f["gender"].equals(p["gender"], true)) && (castes.isEmpty() || castes.any { it.equals(p["caste"], true) }) &&
            same("manglik") && same("marital_status") && same("food_choice") && same("occupation") && same("citizenship") && same("working", "is_working") &&
            range(ageOf(p)?.toDouble(), "age") && range(inches(p["height"])?.toDouble(), "height") &&
            range(p["monthly_income"]?.toDoubleOrNull()?.let { if (it >= 100000) it / 100000 else it }, "income")
    }

    /** A page of 5; `text` gives every field as a string (TableFindings). */
    private fun page(items: List<Any>, q: Req, path: String, text: Boolean): Map<String, Any?> {
        val per = 5; val last = maxOf(1, (items.size + per - 1) / per); val n = maxOf(1, q.v("page").toIntOrNull() ?: 1)
        val data = items.drop((n - 1) * per).take(per); val base = "$HOST/api/$path"
        val m = linkedMapOf("current_page" to n, "data" to data, "from" to (if (data.isEmpty()) null else (n - 1) * per + 1), "last_page" to last,
            "next_page_url" to (if (n < last) "$base?page=${n + 1}" else null), "path" to base, "per_page" to per,
            "prev_page_url" to (if (n > 1) "$base?page=${n - 1}" else null), "to" to (if (data.isEmpty()) null else (n - 1) * per + data.size), "total" to items.size)
        if (text) m.replaceAll { k, v -> if (k == "data") v else v?.toString() ?: "" }
        return m
    }
    private fun findings(items: List<Any>, q: Req, path: String, key: String): Map<String, Any?> {
        val f = page(items, q, path, true)
        return mapOf(key to f, "current_page" to f["current_page"], "last_page" to f["last_page"], "count" to items.size.toString(), "url" to "")
    }
    private fun pendingReply(list: List<Any>, counts: List<String>, id: String) =
        mapOf("status" to 1, "message" to "", "profiles" to list, "profiles_count" to counts, "profile_id" to id)
    private fun notesOf(c: Rec, o: Rec) = gson.toJson(notes.filter { it["user_id"] == c["id"] && it["profile_id"] == o["id"] }.reversed()
        .map { mapOf("comment" to it.s("comment"), "meeting_date" to it.s("meeting_date"), "status" to it.s("status")) })

    // views of a client record: TableMatchData (all text), Profile (typed), ApiNewMessage
    private fun matchData(p: Rec) = LinkedHashMap<String, Any?>(p).apply {
        val id = p.s("id")
        put("occupation_mother", p.s("mother_occupation")); put("whatsapp", p.s("whatsapp_number")); put("preferred_caste", prefs[id]?.get("caste") ?: "")
        for ((k, kind) in listOf("contacted_count" to "contacted", "shortlist_count" to "liked", "shown_interest_count" to "liked_me", "reject_count" to "rejected", "profiles_sent" to "shared"))
            put(k, linked(kind, id).size.toString())
    }
    private fun vip(p: Rec) = matchData(p).apply { if (p.s("photo").isNotEmpty()) put("photo", "$HOST/files/${p["photo"]}") }
    private val INTS = ("id matchmaker age height children workingSector want_horoscope married_son unmarried_son married_daughter unmarried_daughter " +
        "payment_status amount_fix marraige_fixing_charge upfront_charge is_delete monthly_subscription_amount").split(" ").toSet()
    private fun profile(p: Map<String, String>, comments: String?): Map<String, Any?> {
        val m = LinkedHashMap<String, Any?>()
        for ((k, v) in p) m[k] = when (k) {
            in INTS -> v.toDoubleOrNull()?.toInt() ?: 0
            "family_income" -> v.toDoubleOrNull() ?: 0.0
            "is_working" -> v.lowercase() in setOf("1", "yes", "true", "working")
            else -> v
        }
        m["identityNumber"] = p.s("identity_number"); m["age"] = ageOf(p) ?: 0; m["yearly_income"] = p.s("monthly_income"); m["comments"] = comments ?: ""
        return m
    }
    private fun newMessage(p: Rec): Map<String, Any?> {
        fun int(k: String, r: Map<String, String> = p) = r[k]?.toDoubleOrNull()?.toInt() ?: 0
        val pf = prefs[p["id"]].orEmpty()
        return ("about birth_date birth_place birth_time carousel caste citizenship created_at education father_occupation food_choice gender gotra " +
            "identity_number locality manglik marital_status mobile mother_occupation name occupation religion temple_id updated_at working_city").split(" ").associateWithTo(LinkedHashMap<String, Any?>()) { p.s(it) }.apply {
            put("id", int("id")); put("age", ageOf(p) ?: 0); put("height", int("height")); put("weight", int("weight")); put("children", int("children"))
            put("age_min", int("age_min", pf)); put("age_max", int("age_max", pf)); put("city", p.s("working_city")); put("company_name", p.s("company"))
            put("monthly_income", p["monthly_income"]?.toFloatOrNull() ?: 0f); put("family_income", p["family_income"]?.toFloatOrNull() ?: 0f)
            put("married_sons", int("married_son")); put("unmarried_sons", int("unmarried_son")); put("married_daughter", int("married_daughter")); put("unmarried_daughter", int("unmarried_daughter"))
            put("isSelected", false)
        }
    }

    private fun addCustomer(q: Req): Any {
        if (q.v("name").isEmpty() || q.v("mobNum").isEmpty()) return fail("Name and mobile number are required")
        val idn = q.v("newIds").ifEmpty { q.v("temple_id") + ++seq }
        val c = byIdn(idn) ?: norm(linkedMapOf("id" to nextId(profiles), "temple_id" to q.v("temple_id"), "identity_number" to idn, "created_at" to now())).also { profiles += it }
        val paid = money(q.v("amount_collected")) + if (q.v("upgrade") == "on") money(c["amount_collected"]) else 0L
        c += mapOf("name" to q.v("name"), "mobile" to q.v("mobNum"), "phone_number" to q.v("mobNum"), "whatsapp_number" to q.v("whatsapp"), "email" to q.v("email"),
            "amount_collected" to paid.toString(), "plan_name" to q.v("select_plan"), "credits" to q.v("credits"), "pay_method" to q.v("pay_method"),
            "matchmaker_note" to q.v("template"), "upgrade_comment" to q.v("commentText"), "updated_at" to now())
        q.files["picUrl"]?.let { c["photo"] = store("client${c["id"]}", it) }
        activeLead(q.v("mobNum"))?.let { it["is_done"] = "1"; it["identity_number"] = idn }
        return mapOf("status" to 1, "message" to "Customer registered", "identityNum" to idn, "identity_number" to idn)
    }

    private fun updateClient(q: Req, msg: String): Any {
        val c = byIdn(q.v("identity_number")) ?: return fail("Client not found")
        for ((k, v) in q.p) if (k !in setOf("identity_number", "temple_id", "id")) c[if (k == "company_name") "company" else k] = v.trim()
        if (c.s("is_invisible").isBlank()) c["is_invisible"] = "0"
        val pics = listOf("self1", "self2", "more_photo").mapNotNull { q.files[it] }.map { store("client${c["id"]}", it) }
        if (pics.isNotEmpty()) { c["photo"] = pics[0]; c["carousel"] = gson.toJson(pics.withIndex().associate { (it.index + 1).toString() to "$HOST/files/${it.value}" }) }
        c["updated_at"] = now()
        return mapOf("status" to 1, "message" to msg, "identityNum" to c["identity_number"], "identity_number" to c["identity_number"])
    }

    // ---- files: uploads, PNG, PDF ----

    private fun store(prefix: String, f: Pair<String, ByteArray>): String {
        val b = f.second
        val (ext, type) = when {
            b.size > 3 && b[0] == 0x89.toByte() && b[1] == 'P'.code.toByte() -> "png" to "image/png"
            b.size > 2 && b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte() -> "jpg" to "image/jpeg"
            String(b, 0, minOf(4, b.size), ISO) == "%PDF" -> "pdf" to "application/pdf"
            else -> f.first.substringAfterLast('.', "").filter { it.isLetterOrDigit() }.take(5).lowercase().ifEmpty { "bin" } to "application/octet-stream"
        }
        val name = "${prefix}_${++seq}.$ext"
        files[name] = type to b
        return name
    }

    private fun png(w: Int, h: Int, draw: (Graphics2D) -> Unit): ByteArray {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        try { draw(g) } finally { g.dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /** The user's ID card: their name and centre when fonts work, else coloured squares unique to the user. */
    private fun card(u: Rec) = png(640, 400) { g ->
        val hash = (u.s("id") + u.s("name")).hashCode()
        g.color = Color.WHITE; g.fillRect(0, 0, 640, 400)
        g.color = Color.getHSBColor((hash and 0xFFFF) / 65535f, 0.6f, 0.55f); g.fillRect(0, 0, 640, 110)
        try {
            g.font = Font(Font.SANS_SERIF, Font.BOLD, 36); g.color = Color.WHITE; g.drawString("STAFF ID CARD", 30, 70)
            g.font = Font(Font.SANS_SERIF, Font.PLAIN, 28); g.color = Color.BLACK
            listOf(u.s("name"), "ID ${u.s("id")}, ${templeName(u["temple_id"])}", "Mobile ${u.s("mobile")}").forEachIndexed { i, s -> g.drawString(s, 30, 180 + 60 * i) }
        } catch (e: Throwable) {
            for (i in 0 until 4) { g.color = Color.getHSBColor(((hash ushr (i * 7)) and 127) / 127f, 0.7f, 0.8f); g.fillRect(30 + 150 * i, 160, 120, 120) }
        }
    }

    private fun sample(sel: List<Rec>) = listOf("Sample profiles, ${today()}", "") + sel.flatMap { p ->
        val h = inches(p["height"])
        listOf("${p.s("name")} (${p.s("identity_number")})",
            "Age: ${ageOf(p) ?: "-"} years   Height: ${h?.let { "${it / 12}'${it % 12}\"" } ?: "-"}   Weight: ${p.s("weight")} kg",
            "Caste: ${p.s("caste")}   Gotra: ${p.s("gotra")}   Manglik: ${p.s("manglik")}",
            "Marital status: ${p.s("marital_status")}   Food: ${p.s("food_choice")}",
            "Education: ${p.s("degree")}, ${p.s("college")}",
            "Occupation: ${p.s("occupation")}   Income: ${p.s("monthly_income")} LPA",
            "City: ${p.s("working_city")}   Hometown: ${p.s("hometown")}",
            "Father: ${p.s("father_status")}, ${p.s("father_occupation")}   Mother: ${p.s("mother_status")}, ${p.s("mother_occupation")}", "")
    }

    /** A plain PDF: Helvetica text, 50 lines a page. */
    private fun pdf(lines: List<String>): ByteArray {
        val pages = lines.chunked(50)
        val objs = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        pages.forEachIndexed { i, page ->
            val text = page.joinToString(" ") { line ->
                "(" + String(line.map { if (it.code in 32..126) it else '?' }.toCharArray()).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") '"
            }
            val stream = "BT /F1 11 Tf 15 TL 50 810 Td $text ET"
            objs += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>"
            objs += "<< /Length ${stream.length} >>\nstream\n$stream\nendstream"
        }
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objs.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(ISO)
    }
}
