/*
 * Stand-in for the maker's servers: the web routes of the loopback server (see PlatformServer).
 * The BBS page (/index.html, signed query), the customer-service page (/cs/index.html) and the
 * download host (/download/<name>, with Range). Files to download are put in state as
 * "web.file.<name>" (byte[]); state "web.chunk_delay_ms" (Integer) slows downloads down (4 KB
 * pieces with that pause between).
 */
package com.obvanix.standin.server;

import com.obvanix.sdk.channel.platform.tools.SignUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class WebRoutes {

    static final String PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>PD</title></head>\n"
            + "<body><div id=\"app\"></div></body></html>\n";

    static void register(final PlatformServer s) {
        s.route("/index.html", new PlatformServer.Route() {
            @Override
            public PlatformServer.Reply handle(PlatformServer.Req req) throws Exception {
                if (!bbsSignOk(s, req)) {
                    return PlatformServer.Reply.text(403, "sign error");
                }
                return page();
            }
        });
        s.route("/cs/index.html", new PlatformServer.Route() {
            @Override
            public PlatformServer.Reply handle(PlatformServer.Req req) throws Exception {
                return page();
            }
        });
        s.routePrefix("/download/", new PlatformServer.Route() {
            @Override
            public PlatformServer.Reply handle(PlatformServer.Req req) throws Exception {
                Object file = s.state.get("web.file." + req.path.substring("/download/".length()));
                if (!(file instanceof byte[])) {
                    return PlatformServer.Reply.notFound();
                }
                PlatformServer.Reply reply = ranged((byte[]) file, req.header("range"));
                Object delay = s.state.get("web.chunk_delay_ms");
                reply.chunkDelayMs = delay instanceof Integer ? (Integer) delay : 0;
                return reply;
            }
        });
    }

    static PlatformServer.Reply page() {
        return PlatformServer.Reply.bytes(200, PAGE.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /**
     * sign = md5(t + md5(balance + channelId + roleid + rolelevel + serverid + viplevel) + userid + sign_key).
     */
    static boolean bbsSignOk(PlatformServer s, PlatformServer.Req req) {
        String sign = req.q("sign");
        if (sign == null) return false;
        String first = SignUtils.stringToMD5(q(req, "balance") + q(req, "channelId") + q(req, "roleid")
                + q(req, "rolelevel") + q(req, "serverid") + q(req, "viplevel"));
        return sign.equals(SignUtils.stringToMD5(q(req, "t") + first + q(req, "userid") + s.setting("sign_key")));
    }

    private static String q(PlatformServer.Req req, String name) {
        return req.q(name) == null ? "" : req.q(name);
    }

    /** The whole file (200), or the part a "bytes=a-b" / "bytes=a-" Range asks for (206; 416 if outside). */
    static PlatformServer.Reply ranged(byte[] data, String range) {
        String type = "application/octet-stream";
        if (range == null || !range.startsWith("bytes=")) {
            return PlatformServer.Reply.bytes(200, data, type).header("Accept-Ranges", "bytes");
        }
        String[] ends = range.substring("bytes=".length()).split("-", -1);
        int start;
        int end;
        try {
            // A suffix range such as "bytes=-500", which HTTP defines as the last 500 bytes,
            // leaves ends[0] empty, so parseInt throws and the reply is 416 "bad range". A list of
            // ranges such as "bytes=0-1,5-6" also fails to parse and gets 416, where HTTP lets a
            // server answer it.
            start = Integer.parseInt(ends[0].trim());
            end = ends.length < 2 || ends[1].trim().isEmpty() ? data.length - 1 : Integer.parseInt(ends[1].trim());
        } catch (NumberFormatException e) {
            return PlatformServer.Reply.text(416, "bad range");
        }
        end = Math.min(end, data.length - 1);
        if (start < 0 || start > end) {
            return PlatformServer.Reply.text(416, "range not satisfiable").header("Content-Range", "bytes */" + data.length);
        }
        return PlatformServer.Reply.bytes(206, Arrays.copyOfRange(data, start, end + 1), type)
                .header("Accept-Ranges", "bytes")
                .header("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
    }
}
