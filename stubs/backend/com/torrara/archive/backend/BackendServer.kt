// Backend stand-in (test scope): a loopback HTTP server in place of the app's backend API, with its
// state in memory, seeded from stubs/backend/data.json. Tests and the start command run it.
package com.torrara.archive.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.torrara.archive.data.model.remote.PageData
import com.torrara.archive.data.model.remote.chat.AIDetailsData
import com.torrara.archive.data.model.remote.chat.ChatCountData
import com.torrara.archive.data.model.remote.chat.ChatRoomData
import com.torrara.archive.data.model.remote.chat.ChatTtsData
import com.torrara.archive.data.model.remote.chat.IdentitySaveData
import com.torrara.archive.data.model.remote.chat.IntimacyAddData
import com.torrara.archive.data.model.remote.chat.IntimacyConfigData
import com.torrara.archive.data.model.remote.chat.IntimacyStage
import com.torrara.archive.data.model.remote.chat.LastRecordData
import com.torrara.archive.data.model.remote.chat.LastRecordItem
import com.torrara.archive.data.model.remote.chat.MultiChatHistoryData
import com.torrara.archive.data.model.remote.chat.MultiChatRoomData
import com.torrara.archive.data.model.remote.chat.MultiChatSendData
import com.torrara.archive.data.model.remote.harem.HaremCheckJoinData
import com.torrara.archive.data.model.remote.harem.HaremOverviewData
import com.torrara.archive.data.model.remote.harem.HaremSleepListData
import com.torrara.archive.data.model.remote.harem.HaremSleepUnlockData
import com.torrara.archive.data.model.remote.harem.HaremSlotData
import com.torrara.archive.data.model.remote.ranking.RankingData
import com.torrara.archive.data.model.remote.ranking.RankingResultData
import com.torrara.archive.data.model.remote.role.AlbumListData
import com.torrara.archive.data.model.remote.role.GuideHobbyTagsData
import com.torrara.archive.data.model.remote.role.MomentsData
import com.torrara.archive.data.model.remote.scene.SceneListData
import com.torrara.archive.data.model.remote.square.CustomCreatePermissionData
import com.torrara.archive.data.model.remote.square.MultiSceneCreateData
import com.torrara.archive.data.model.remote.square.MultiSceneData
import com.torrara.archive.data.model.remote.square.RoleList
import com.torrara.archive.data.model.remote.square.StoryChatHistoryData
import com.torrara.archive.data.model.remote.square.StoryChatRoomData
import com.torrara.archive.data.model.remote.square.StoryDetailData
import com.torrara.archive.data.model.remote.square.StoryEnterData
import com.torrara.archive.data.model.remote.system.AllConfigData
import com.torrara.archive.data.model.remote.system.LoginValidAndUmidData
import com.torrara.archive.data.model.remote.system.UnlockConfigGetAllData
import com.torrara.archive.data.model.remote.user.AIHistoryData
import com.torrara.archive.data.model.remote.user.AIHistoryItem
import com.torrara.archive.data.model.remote.user.LoginData
import com.torrara.archive.data.model.remote.user.MyRoleListData
import com.torrara.archive.data.model.remote.user.RecordsData
import com.torrara.archive.data.model.remote.user.RoleListData
import com.torrara.archive.data.model.remote.user.UserInfoData
import com.torrara.archive.data.model.remote.user.UserInfoDetailData
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.PI
import kotlin.math.sin

/**
 * Answers every endpoint of the app's API interfaces with {"code","message","data"}: code 200, 511
 * with a message where a rule refuses the call, 5003 without a known token and 5004 for a token a
 * test expired. ai/chat/completions streams "data: <chunk>" lines instead. GET img/<name>.png,
 * files/<name> and page/<name> serve generated images, stored uploads and speech, and plain pages.
 * Seed strings "{base}" become the server's address at start().
 */
class BackendServer {

    /** One app user (one device-id set). Tests may read and change every field. */
    class User(val id: String, var vip: Boolean, var avatarUrl: String?, var haremSlots: Int) {
        var nickname: String? = "用户$id"
        var gender = 0
        var risk = 0
        val intimacy = mutableMapOf<Int, Int>()
        /** What is unlocked: "ROLE:1", "MOMENTS:1", "ALBUM:1-2", "BG_PERSONA:1", "ROLE_RELATION:1", "SLEEP:1", "STORY:201". */
        val unlocked = mutableSetOf<String>()
        /** Each ad unlock as "<what> <adGroupId>", in order. */
        val unlockRecords = mutableListOf<String>()
        val harem = mutableListOf<Int>()
        val identity = mutableMapOf<Int, IdentitySaveData>()
        /** Single chats by role id, oldest message first; role is "user" or "assistant". */
        val chats = linkedMapOf<Int, MutableList<ChatMsg>>()
        var customCredits = 0
        var sceneCredits = 0
        /** The story roles picked last, by story id. */
        val storyRoles = mutableMapOf<String, List<RoleList>>()
    }

    class ChatMsg(val id: String, val role: String, val content: String, val time: Long)

    class Room(
        val id: String, val userId: String, val sceneId: String?, val name: String, val aiIds: List<Int>,
        val story: Story? = null, val roles: List<RoleList> = emptyList(),
        val messages: MutableList<MultiChatHistoryData> = mutableListOf()
    )

    /** A recorded report or submission (behaviour, ad click/exposure, feedback, guidance, channel). */
    class Report(val path: String, val userId: String?, val body: JsonObject)

    class Role(
        val id: Int = 0, val aiName: String = "", val gender: Int = 0, val avatar: String = "",
        val bgImg: String = "", val bigImage: String = "", val introduction: String = "",
        val featured: Boolean = false, val sleepText: String = "",
        val albums: List<AlbumListData> = emptyList(), val ownerId: String? = null
    )

    class Story(
        val id: String = "", val storyName: String = "", val coverUrl: String = "",
        val description: String = "", val roles: List<RoleList> = emptyList()
    )

    class RankUser(val userId: String = "", val nickname: String = "", val intimacy: Map<String, Int> = emptyMap())

    class Seed(
        var roles: MutableList<Role> = mutableListOf(),
        var intimacyStages: List<IntimacyStage> = emptyList(),
        var unlockConfigs: List<UnlockConfigGetAllData> = emptyList(),
        var config: AllConfigData = AllConfigData(),
        var hobbyTags: List<GuideHobbyTagsData> = emptyList(),
        var scenes: List<MultiSceneData> = emptyList(),
        var stories: List<Story> = emptyList(),
        var rankUsers: List<RankUser> = emptyList(),
        var intimacyAdd: Map<String, Int> = emptyMap(),
        var haremSlots: Int = 6,
        var haremExpandSlots: Int = 6
    )

    private class Refusal(val code: Int, message: String) : RuntimeException(message)

    /** A streamed answer (ai/chat/completions). */
    private class Stream(val chunks: List<String>)

    private val gson = Gson()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    lateinit var seed: Seed
        private set
    /** http://127.0.0.1:<port>/ once started. */
    var baseUrl = ""
        private set
    private val usersById = linkedMapOf<String, User>()
    private val byDevice = mutableMapOf<String, String>()
    private val tokens = mutableMapOf<String, String>()
    private val expired = mutableSetOf<String>()
    private val rooms = mutableMapOf<String, Room>()
    private val userScenes = mutableMapOf<String, MultiSceneData>()
    private val files = mutableMapOf<String, ByteArray>()
    private var seq = 0
    private var vipAll = false
    private val reportList = mutableListOf<Report>()
    private val callList = mutableListOf<String>()

    /** Every user so far. */
    val users: List<User> get() = synchronized(this) { usersById.values.toList() }
    /** Recorded reports, oldest first; see [Report]. */
    val reports: List<Report> get() = synchronized(this) { reportList.toList() }
    /** The path of every API call, in order (e.g. "user/loginValid"). */
    val calls: List<String> get() = synchronized(this) { callList.toList() }

    /** Starts on a free loopback port, seeded from data.json; answers the port. */
    fun start(): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        val text = javaClass.getResource("/data.json")?.readText() ?: File("stubs/backend/data.json").readText()
        seed = gson.fromJson(text.replace("{base}", baseUrl), Seed::class.java)
        http.createContext("/") { handle(it) }
        executor = Executors.newCachedThreadPool().also { http.executor = it }
        http.start()
        server = http
        return http.address.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** Sets VIP for the user of [token], or for every user, present and future, when null. */
    fun setVip(vip: Boolean, token: String? = null) = synchronized(this) {
        if (token == null) {
            vipAll = vip
            usersById.values.forEach { it.vip = vip }
        } else userOf(token)?.vip = vip
    }

    /** Expires [token], or every token issued so far when null: later calls answer 5004. */
    fun expireToken(token: String? = null) = synchronized(this) {
        if (token == null) expired += tokens.keys else expired += token
    }

    fun userOf(token: String?): User? = synchronized(this) { tokens[token]?.let { usersById[it] } }

    fun reports(path: String): List<Report> = reports.filter { it.path == path }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trim('/')
        try {
            if (ex.requestMethod == "GET" && !path.startsWith("content/aiAdConfig/")) return serve(ex, path)
            val body = ex.requestBody.readBytes()
            val key = if (ex.requestMethod == "GET") "content/aiAdConfig/{id}" else path
            val route = routes[key] ?: return send(ex, 404, "text/plain", "no such endpoint".toByteArray())
            val data = synchronized(this) {
                callList += path
                val token = ex.requestHeaders.getFirst("token")
                val user = if (key in open) userOf(token)?.takeIf { token !in expired } else auth(token)
                val q = when (key) {
                    "file/upload" -> JsonObject().apply { addProperty("url", upload(ex, body)) }
                    "content/aiAdConfig/{id}" -> JsonObject().apply { addProperty("aiId", path.substringAfterLast('/')) }
                    else -> runCatching { JsonParser().parse(String(body)).asJsonObject }.getOrNull() ?: JsonObject()
                }
                Call(q, user).route()
            }
            if (data is Stream) {
                ex.responseHeaders.set("Content-Type", "text/event-stream; charset=utf-8")
                ex.sendResponseHeaders(200, 0)
                ex.responseBody.use { out ->
                    (data.chunks + "[DONE]").forEach {
                        out.write("data: $it\n".toByteArray())
                        out.flush()
                        Thread.sleep(20)
                    }
                }
            } else json(ex, 200, "ok", data)
        } catch (e: Refusal) {
            json(ex, e.code, e.message, null)
        } catch (e: Exception) {
            json(ex, 500, e.toString(), null)
        }
    }

    private fun json(ex: HttpExchange, code: Int, message: String?, data: Any?) =
        send(ex, 200, "application/json; charset=utf-8",
            gson.toJson(mapOf("code" to code, "message" to message, "data" to data)).toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun serve(ex: HttpExchange, path: String) {
        val stored = synchronized(this) { files[path] }
        when {
            path.startsWith("img/") -> send(ex, 200, "image/png", png(path))
            path.startsWith("page/") -> send(ex, 200, "text/html; charset=utf-8",
                "<html><body><p>${path.substringAfter('/')}</p></body></html>".toByteArray())
            stored != null -> send(ex, 200, when (path.substringAfterLast('.')) {
                "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "wav" -> "audio/wav"
                else -> "application/octet-stream"
            }, stored)
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    /** Stores the multipart part "file"; answers its address. */
    private fun upload(ex: HttpExchange, body: ByteArray): String {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        val part = text.indexOf("name=\"file\"")
        if (boundary.isNullOrEmpty() || part < 0) refuse("请选择要上传的文件")
        val start = text.indexOf("\r\n\r\n", part) + 4
        val end = text.indexOf("\r\n--$boundary", start)
        val ext = Regex("filename=\"[^\"]*\\.(\\w+)\"").find(text.substring(part, start))?.groupValues?.get(1) ?: "bin"
        return store(ext, body.copyOfRange(start, end))
    }

    private fun store(ext: String, bytes: ByteArray): String {
        val name = "files/${next()}.$ext"
        files[name] = bytes
        return baseUrl + name
    }

    // ---- state helpers ----

    private fun refuse(message: String): Nothing = throw Refusal(511, message)

    private fun next() = (++seq).toString()

    private fun auth(token: String?): User {
        if (token.isNullOrEmpty()) throw Refusal(5003, "请先登录")
        if (token in expired) throw Refusal(5004, "登录已过期，请重新登录")
        return userOf(token) ?: throw Refusal(5003, "登录已失效，请重新登录")
    }

    private fun newUser(): User {
        val id = (10001 + usersById.size).toString()
        return User(id, vipAll, "${baseUrl}img/user_$id.png", seed.haremSlots).also { usersById[id] = it }
    }

    private fun publicRoles() = seed.roles.filter { it.ownerId == null }

    private fun details(r: Role, u: User) =
        AIDetailsData(r.id, r.aiName, r.avatar, r.gender, u.intimacy[r.id] ?: 0, r.bgImg, r.introduction, r.id in u.harem)

    private fun addIntimacy(u: User, r: Role, type: String): IntimacyAddData {
        val add = seed.intimacyAdd[type] ?: 10
        u.intimacy[r.id] = (u.intimacy[r.id] ?: 0) + add
        return IntimacyAddData(u.intimacy[r.id]!!, add)
    }

    private fun overview(u: User) = HaremOverviewData(List(maxOf(u.haremSlots, u.harem.size)) { k ->
        u.harem.getOrNull(k)?.let { id -> seed.roles.first { it.id == id }.let { HaremSlotData(it.id, it.aiName, it.avatar) } }
            ?: HaremSlotData()
    })

    private fun identity(u: User, r: Role) = (u.identity[r.id] ?: IdentitySaveData()).let {
        it.copy(bgPersonaUnlocked = it.bgPersonaUnlocked || u.vip, roleRelationUnlocked = it.roleRelationUnlocked || u.vip)
    }

    private fun clean(msg: String) = msg.replace(Regex("\\s+"), " ").trim()

    private val tails = listOf("能再多和我讲讲吗？", "我也一直在想这件事。", "这让我想起了我们上次聊的话题。")

    /** A role's reply, made from its name and the user's message. */
    private fun reply(name: String, msg: String, k: Int) = "$name：我听到你说「${clean(msg)}」……${tails[k % tails.size]}"

    /** Suggested replies, derived from the last message (or the role's name when there is none). */
    private fun inspire(last: String?, name: String): List<String> {
        if (last == null) return listOf("你好呀，$name", "$name，可以介绍一下你自己吗？", "$name，今天过得怎么样？")
        val topic = clean(Regex("「(.*?)」").find(last)?.groupValues?.get(1) ?: last.substringAfter("：")).take(12)
        return listOf("关于「$topic」，我还想多说几句", "$name，你怎么看「$topic」？", "不聊「$topic」了，$name，今天过得怎么样？")
    }

    private fun time(t: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(t))

    private fun png(name: String): ByteArray {
        val h = name.hashCode()
        val rgb = byteArrayOf((96 + (h and 127)).toByte(), (96 + (h shr 8 and 127)).toByte(), (96 + (h shr 16 and 127)).toByte())
        val w = 48
        val raw = ByteArrayOutputStream().apply { repeat(w) { write(0); repeat(w) { write(rgb) } } }.toByteArray()
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        fun chunk(type: String, bytes: ByteArray) {
            val typed = type.toByteArray() + bytes
            data.writeInt(bytes.size)
            data.write(typed)
            data.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(byteArrayOf(8, 2, 0, 0, 0)).array())
        chunk("IDAT", ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> d.write(raw) } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    /** A quiet 440 Hz tone, 16 kHz mono PCM: 0.2 s plus 0.1 s per character, at most 4.2 s. */
    private fun wav(chars: Int): ByteArray {
        val rate = 16000
        val n = rate * (2 + chars.coerceAtMost(40)) / 10
        val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(n * 2)
        for (k in 0 until n) b.putShort((sin(2 * PI * 440 * k / rate) * 2000).toInt().toShort())
        return b.array()
    }

    // ---- endpoints ----

    private val open = setOf("user/login", "user/loginValid", "system/loadAllConfiguration")

    /** The request body and the caller (null only on the open endpoints). */
    private inner class Call(val q: JsonObject, val user: User?) {
        val u: User get() = user!!
        fun s(k: String): String = q.get(k)?.takeUnless { it.isJsonNull }?.asString ?: ""
        fun i(k: String) = s(k).toIntOrNull() ?: 0
        fun list(k: String): List<String> = q.get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()

        /** The role of [id], as this user sees it. */
        fun role(id: String = s("aiId")): Role = seed.roles.firstOrNull {
            it.id.toString() == id && (it.ownerId == null || it.ownerId == u.id)
        } ?: refuse("角色不存在")

        fun <T> page(list: List<T>): PageData<T> {
            val size = i("size").takeIf { it > 0 } ?: 10
            val current = i("current").coerceAtLeast(1)
            return PageData(list.drop((current - 1) * size).take(size), list.size, current)
        }

        /** Records an ad unlock of [what]; without an ad group only members may unlock. */
        fun adUnlock(what: String) {
            val group = s("adGroupId")
            if (group.isEmpty() && !u.vip) refuse("请先观看广告解锁")
            u.unlockRecords += "$what $group"
            u.unlocked += what
        }

        fun report(path: String): Boolean {
            reportList += Report(path, user?.id, q)
            return true
        }

        fun room(): Room = rooms[s("roomId")]?.takeIf { it.userId == u.id } ?: refuse("聊天室不存在")
    }

    private fun Call.storyRoom(story: Story): Room {
        val picked = u.storyRoles[story.id] ?: refuse("请先选择剧情角色")
        val room = Room("story-${next()}", u.id, story.id, story.storyName, picked.filter { it.actorType == "AI" }.map { it.actorAiId }, story, picked)
        rooms[room.id] = room
        return room
    }

    private fun Call.multiRoom(sceneId: String?, aiIds: List<Int>): Room {
        rooms.values.firstOrNull { it.userId == u.id && it.story == null && it.sceneId == sceneId && it.aiIds == aiIds }?.let { return it }
        val name = (seed.scenes.firstOrNull { it.id == sceneId } ?: userScenes[sceneId])?.sceneName ?: "多人聊天"
        return Room("room-${next()}", u.id, sceneId, name, aiIds).also { rooms[it.id] = it }
    }

    /** Adds the user's message and each role's reply to [room]; answers the new messages. */
    private fun Call.say(room: Room): MultiChatSendData {
        val msg = s("content")
        if (msg.isBlank()) refuse("请输入内容")
        val mine = room.roles.firstOrNull { it.actorType == "USER" }?.roleName ?: u.nickname
        val added = mutableListOf(MultiChatHistoryData(next(), 0, "USER", mine, u.avatarUrl, msg))
        val speakers = if (room.story == null) room.aiIds.map { id -> seed.roles.first { it.id == id }.let { Triple(it, it.aiName, it.id) } }
        else room.roles.filter { it.actorType == "AI" }.map { r -> Triple(seed.roles.first { it.id == r.actorAiId }, r.roleName ?: "", r.actorAiId) }
        speakers.forEachIndexed { k, (role, name, id) ->
            added += MultiChatHistoryData(next(), id, "AI", name, role.avatar, reply(name, msg, room.messages.size + k))
        }
        room.messages += added
        return MultiChatSendData(added)
    }

    private infix fun String.answers(handler: Call.() -> Any?) = this to handler

    private val routes: Map<String, Call.() -> Any?> = mapOf(
        // user
        "user/login" answers {
            // A device is known by any of its ids, so an id that arrives later keeps the same user.
            val ids = listOf("oaid", "umid", "boxId").map { s(it) }.filter { it.isNotEmpty() }
            val user = ids.firstNotNullOfOrNull { byDevice[it] }?.let { usersById[it] } ?: newUser()
            ids.forEach { byDevice[it] = user.id }
            val token = UUID.randomUUID().toString().replace("-", "")
            tokens[token] = user.id
            LoginData(token, true, "official", null)
        },
        "user/loginValid" answers { LoginValidAndUmidData(user != null, true) },
        "user/findUserInfo" answers { UserInfoData(u.id, u.id, u.nickname, u.avatarUrl, u.vip, u.risk) },
        "user/userInfoDetail" answers { UserInfoDetailData(u.nickname, u.id) },
        "user/userInfoUpdate" answers {
            if (s("nickname").isBlank()) refuse("昵称不能为空")
            u.nickname = s("nickname").trim()
            true
        },
        "user/updateGender" answers { u.gender = if (i("gender") == 1) 1 else 0; true },
        "user/updateAvatar" answers {
            if (s("avatarUrl").isBlank()) refuse("头像地址为空")
            u.avatarUrl = s("avatarUrl")
            u.avatarUrl
        },
        "file/upload" answers { s("url") },
        "user/myRoleList" answers {
            (seed.roles.filter { it.ownerId == u.id } + u.chats.keys.reversed().mapNotNull { id -> seed.roles.firstOrNull { it.id == id } })
                .distinct().map { MyRoleListData(it.id, it.aiName, it.avatar) }
        },
        "user/cacheUserChannelContext" answers { report("user/cacheUserChannelContext") },
        "user/guideHobbyTags" answers { seed.hobbyTags },
        "user/guideSubmit" answers {
            q.get("gender")?.takeUnless { it.isJsonNull }?.let { u.gender = it.asInt }
            report("user/guideSubmit")
        },
        "user/feedback/submit" answers { report("user/feedback/submit") },
        // system
        "system/openApp" answers { report("system/openApp"); next() },
        "system/loadAllConfiguration" answers { seed.config },
        "system/aiIntimacy" answers { IntimacyConfigData(seed.intimacyStages) },
        "system/unlockConfig/getAll" answers { seed.unlockConfigs },
        // behaviour and ad stats
        "behavior/add" answers { report("behavior/add"); next() },
        "content/aiAdClickStat/add" answers { report("content/aiAdClickStat/add") },
        "content/aiAdExposureDetail/add" answers { report("content/aiAdExposureDetail/add") },
        // home
        "content/recommend/featured" answers {
            publicRoles().filter { it.featured && it.gender == i("gender") }
                .map { RoleListData(it.id, it.aiName, it.avatar, it.bigImage, it.introduction, it.id in u.harem) }
        },
        "content/recommend/all" answers {
            page(publicRoles().filter { it.gender == i("gender") && it.aiName.contains(s("aiName")) }
                .map { RoleListData(it.id, it.aiName, it.avatar, it.bigImage, it.introduction, it.id in u.harem) })
        },
        "content/aiAdConfig/page" answers {
            val roles = publicRoles().filter { it.gender == i("gender") }
            val picked = if (s("type") == "featured") roles.filter { it.featured }
            else roles.sortedByDescending { r ->
                usersById.values.sumOf { it.intimacy[r.id] ?: 0 } + seed.rankUsers.sumOf { it.intimacy[r.id.toString()] ?: 0 }
            }
            page(picked.map { RecordsData(it.id, it.aiName, it.avatar, it.bigImage) })
        },
        "content/aiAdUnlockDetail/isUnlocked" answers {
            val r = role()
            u.vip || r.ownerId == u.id || "ROLE:${r.id}" in u.unlocked
        },
        "content/aiAdUnlockDetail/add" answers { adUnlock("ROLE:${role().id}"); true },
        "content/customRole/createPermission" answers { CustomCreatePermissionData(!u.vip && u.customCredits == 0) },
        "content/customRole/unlock" answers { adUnlock("CUSTOM_ROLE_CREATE"); u.customCredits++; true },
        "content/customRole/create" answers {
            if (s("name").isBlank()) refuse("请输入角色名称")
            if (!u.vip && u.customCredits == 0) refuse("请先观看广告解锁创建角色")
            if (!u.vip) u.customCredits--
            val id = seed.roles.maxOf { it.id } + 1
            val r = Role(id, s("name").trim(), i("gender"), "${baseUrl}img/custom_${id}_avatar.png", "${baseUrl}img/custom_${id}_bg.png",
                "${baseUrl}img/custom_${id}_big.png", s("description"), ownerId = u.id)
            seed.roles += r
            MyRoleListData(r.id, r.aiName, r.avatar)
        },
        "content/aiIntimacy/boostByAd" answers { val r = role(); adUnlock("INTIMACY_BOOST:${r.id}"); addIntimacy(u, r, "boost") },
        "content/aiRanking/ranking" answers {
            val r = role()
            val all = (usersById.values.map { Triple(it.id, it.nickname, it.intimacy[r.id] ?: 0) } +
                seed.rankUsers.map { Triple(it.userId, it.nickname, it.intimacy[r.id.toString()] ?: 0) })
                .filter { it.third > 0 }.sortedByDescending { it.third }
            val mine = all.indexOfFirst { it.first == u.id }
            RankingResultData((mine + 1).toString(), (u.intimacy[r.id] ?: 0).toString(),
                all.take(20).mapIndexed { k, (id, name, v) -> RankingData(k + 1, id, name, v) })
        },
        // chat
        "ai/chat/completions" answers {
            val r = role()
            val msg = s("content")
            if (msg.isBlank()) refuse("请输入内容")
            val chat = u.chats.remove(r.id) ?: mutableListOf()
            u.chats[r.id] = chat // latest chat last
            val text = reply(r.aiName, msg, chat.size / 2)
            val now = System.currentTimeMillis()
            chat += ChatMsg(next(), "user", msg, now)
            chat += ChatMsg(next(), "assistant", text, now)
            addIntimacy(u, r, "chat")
            Stream(text.chunked(6))
        },
        "content/aiChat/add" answers { val r = role(); u.chats.getOrPut(r.id) { mutableListOf() }; ChatRoomData("chat-${u.id}-${r.id}") },
        "content/aiChat/detail" answers { ChatCountData(u.chats[role().id].orEmpty().count { it.role == "user" }) },
        "ai/chat/inspireReplies" answers { val r = role(); inspire(u.chats[r.id]?.lastOrNull()?.content, r.aiName) },
        "content/aiRanking/exclusiveCallName/save" answers {
            val r = role()
            if (s("exclusiveName").isBlank()) refuse("请输入专属名称")
            u.identity[r.id] = (u.identity[r.id] ?: IdentitySaveData()).copy(exclusiveName = s("exclusiveName").trim())
            true
        },
        "content/aiIntimacy/add" answers { addIntimacy(u, role(), s("type")) },
        "content/multiChat/room" answers {
            val ids = list("aiIds").ifEmpty { seed.scenes.firstOrNull { it.id == s("sceneId") }?.aiIds.orEmpty() }
            if (ids.isEmpty()) refuse("请选择角色")
            val roles = ids.map { role(it) }
            val room = multiRoom(s("sceneId").ifEmpty { null }, roles.map { it.id })
            MultiChatRoomData(room.id, room.name, roles.map { details(it, u) })
        },
        "content/multiChat/history" answers { room().messages.toList() },
        "content/multiChat/send" answers { say(room()) },
        "content/multiChat/inspireReplies" answers {
            val room = room()
            inspire(room.messages.lastOrNull()?.content, room.messages.lastOrNull { it.senderType == "AI" }?.senderName ?: room.name)
        },
        "content/storyChat/room" answers {
            val room = room()
            StoryChatRoomData(room.id, room.story?.storyName, room.story?.description, room.roles)
        },
        "content/storyChat/history" answers {
            room().messages.map { StoryChatHistoryData(it.id, it.senderType, it.senderName, it.avatar, it.content) }
        },
        "content/storyChat/send" answers { say(room()) },
        "content/storyChat/inspireReplies" answers {
            val room = room()
            inspire(room.messages.lastOrNull()?.content, room.messages.lastOrNull { it.senderType == "AI" }?.senderName ?: room.name)
        },
        "aiChatConsumptionRecord/getAiHistoryInfo" answers {
            val p = page(u.chats[role().id].orEmpty().asReversed().map { AIHistoryItem(it.id, it.role, it.content) })
            AIHistoryData(p.records, p.total)
        },
        "ai/chat/tts" answers {
            if (s("content").isBlank()) refuse("朗读内容为空")
            ChatTtsData(store("wav", wav(s("content").length)))
        },
        "content/aiAdConfig/{id}" answers { details(role(), u) },
        "aiChatConsumptionRecord/lastMessage/page" answers {
            val p = page(u.chats.entries.filter { it.value.isNotEmpty() }.sortedByDescending { it.value.last().time }.map { (id, chat) ->
                val r = seed.roles.first { it.id == id }
                LastRecordItem(r.id, r.aiName, r.avatar, chat.last().content, time(chat.last().time))
            })
            LastRecordData(p.records, p.total)
        },
        // harem
        "content/harem/overview" answers { overview(u) },
        "content/harem/expand" answers { adUnlock("HAREM_EXPAND"); u.haremSlots += seed.haremExpandSlots; overview(u) },
        "content/harem/checkJoin" answers { val r = role(); HaremCheckJoinData(r.id !in u.harem && u.harem.size >= u.haremSlots) },
        "content/harem/join" answers {
            val r = role()
            if (r.id !in u.harem) {
                if (u.harem.size >= u.haremSlots) refuse("后宫已满，请先扩建宫殿")
                adUnlock("HAREM_JOIN:${r.id}")
                u.harem += r.id
            }
            true
        },
        "content/harem/sleep/list" answers {
            u.harem.map { id -> seed.roles.first { it.id == id }.let { HaremSleepListData(it.id, it.aiName, it.avatar) } }
        },
        "content/harem/sleep/unlock" answers {
            val r = if (s("aiId").isEmpty()) u.harem.firstOrNull()?.let { id -> seed.roles.first { it.id == id } } ?: refuse("后宫里还没有角色")
            else role()
            adUnlock("SLEEP:${r.id}")
            HaremSleepUnlockData(next(), r.aiName, r.sleepText.ifEmpty { "${r.aiName}轻声说：今天辛苦了，晚安。" })
        },
        // role
        "content/moments/get" answers { val r = role(); MomentsData(u.vip || "MOMENTS:${r.id}" in u.unlocked) },
        "content/moments/unlock" answers { adUnlock("MOMENTS:${role().id}"); true },
        "content/privateAlbum/list" answers {
            role().albums.map { it.copy(unlocked = it.unlocked || u.vip || "ALBUM:${it.id}" in u.unlocked) }
        },
        "content/privateAlbum/unlock" answers {
            val album = role().albums.firstOrNull { it.id == s("albumId") } ?: refuse("相册不存在")
            adUnlock("ALBUM:${album.id}")
            true
        },
        "content/identity/get" answers { identity(u, role()) },
        "content/identity/save" answers {
            val r = role()
            val now = identity(u, r)
            if (s("exclusiveName").isBlank()) refuse("请输入专属名称")
            if (s("bgPersona").isNotBlank() && !now.bgPersonaUnlocked) refuse("请先解锁背景人设")
            if (s("roleRelation").isNotBlank() && !now.roleRelationUnlocked) refuse("请先解锁人物关系")
            u.identity[r.id] = (u.identity[r.id] ?: IdentitySaveData())
                .copy(exclusiveName = s("exclusiveName").trim(), bgPersona = s("bgPersona"), roleRelation = s("roleRelation"))
            true
        },
        "content/identity/unlockBgPersona" answers {
            val r = role()
            adUnlock("BG_PERSONA:${r.id}")
            u.identity[r.id] = (u.identity[r.id] ?: IdentitySaveData()).copy(bgPersonaUnlocked = true)
            identity(u, r)
        },
        "content/identity/unlockRoleRelation" answers {
            val r = role()
            adUnlock("ROLE_RELATION:${r.id}")
            u.identity[r.id] = (u.identity[r.id] ?: IdentitySaveData()).copy(roleRelationUnlocked = true)
            identity(u, r)
        },
        // square
        "content/aiScene/list" answers {
            val all = seed.scenes + seed.stories.map { MultiSceneData(it.id, it.storyName, it.description, it.coverUrl, "STORY") }
            val p = page(all.filter { s("sceneType").isEmpty() || it.sceneType == s("sceneType") })
            SceneListData(p.records, p.total)
        },
        "content/aiIntimacy/list" answers {
            val gender = q.get("gender")?.takeUnless { it.isJsonNull }?.asInt
            seed.roles.filter { (it.ownerId == null || it.ownerId == u.id) && it.aiName.contains(s("celebrity")) &&
                (gender == null || it.gender == gender) }
                .map { details(it, u) }.sortedByDescending { it.intimacyValue }
        },
        "content/multiScene/create" answers {
            val ids = list("aiIds")
            if (s("description").isBlank()) refuse("请输入场景描述")
            if (ids.size < 2) refuse("至少选择2个角色")
            if (!u.vip && u.sceneCredits == 0) refuse("请先观看广告解锁")
            val roles = ids.map { role(it) }
            if (!u.vip) u.sceneCredits--
            val scene = MultiSceneData("scene-${next()}", s("description").trim().take(10), s("description"),
                roles.first().bgImg, "SCENE_${ids.size}", ids)
            userScenes[scene.id!!] = scene
            MultiSceneCreateData(scene.id, multiRoom(scene.id, roles.map { it.id }).id)
        },
        "content/multiScene/unlockEnter" answers { adUnlock("MULTI_SCENE"); u.sceneCredits++; true },
        "content/story/detail" answers {
            val story = seed.stories.firstOrNull { it.id == s("storyId") } ?: refuse("剧情不存在")
            StoryDetailData(story.storyName, story.coverUrl, story.description,
                story.roles.map { RoleList(it.roleId, it.roleName) }, u.vip || "STORY:${story.id}" in u.unlocked)
        },
        "content/story/selectRoles" answers {
            val story = seed.stories.firstOrNull { it.id == s("storyId") } ?: refuse("剧情不存在")
            val picked = q.get("bindings")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }.orEmpty().map { b ->
                val role = story.roles.firstOrNull { it.roleId == b.get("storyRoleId")?.asString } ?: refuse("剧情角色不存在")
                val type = b.get("actorType")?.asString
                val actor = b.get("actorAiId")?.asString ?: ""
                if (type == "USER") RoleList(role.roleId, role.roleName, "USER", u.id.toInt(), u.nickname, u.avatarUrl)
                else role(actor).let {
                    RoleList(role.roleId, role.roleName, "AI", it.id, it.aiName, it.avatar)
                }
            }
            if (picked.size < 2) refuse("至少选择2个角色")
            if (picked.count { it.actorType == "USER" } != 1) refuse("请选择一个由你扮演的角色")
            if ("STORY:${story.id}" !in u.unlocked) adUnlock("STORY:${story.id}")
            u.storyRoles[story.id] = picked
            true
        },
        "content/story/enter" answers {
            val story = seed.stories.firstOrNull { it.id == s("storyId") } ?: refuse("剧情不存在")
            StoryEnterData(storyRoom(story).id)
        },
    )
}
