#!/usr/bin/env python3
"""Stand-in server for the hosts that the app reaches and that can't be had here: the app's server
(http://garridor.example/api/v5/), its file host (http://novel-data.example/...), and Tencent's
open API (https://open.t.qq.com/api/user/info), a sign-in service that gets a plain stand-in.

It is the JVM's proxy (-Dhttp.proxyHost/-Dhttps.proxyHost=127.0.0.1): HTTP requests arrive in
absolute form; HTTPS ones as CONNECT, answered under a self-signed certificate for the host.
Every answer is computed from catalogue.json beside this file and the request.

Usage: server.py PORT CERT.pem KEY.pem
"""
import hashlib
import io
import json
import os
import ssl
import struct
import sys
import threading
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlsplit

FILE_HOST = "http://novel-data.example"
TAG_TEXT, TAG_PICTURE = "{{T}}", "{{I}}"

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "catalogue.json"), encoding="utf-8") as f:
    CATALOGUE = json.load(f)
BOOKS = {b["BookID"]: dict(b, ImageUrl="%s/Cover/%s.png" % (FILE_HOST, b["BookID"])) for b in CATALOGUE["Books"]}
VOLUMES = {v["VolumeID"]: v for v in CATALOGUE["Volumes"]}

USERS = {}  # UID -> {"TencentID", "Nick", "Avatar", "Favourite": [BookID]}
LOCK = threading.Lock()


def png(seed):
    """A small solid image whose colour follows the seed."""
    colour = hashlib.md5(seed.encode()).digest()[:3]
    raw = b"".join(b"\x00" + colour * 64 for _ in range(64))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 64, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def picture_url(chapter):
    return "%s/Picture/%s.png" % (FILE_HOST, chapter["ChapterID"])


def volume_zip(volume, with_pictures):
    """The volume file: Package, then Content/<ChapterID>, then Image/<MD5 of URL>, folders first."""
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        package = [{"BookID": volume["BookID"], "VolumeID": volume["VolumeID"], "ChapterID": c["ChapterID"],
                    "Name": c["Name"], "Index": c["Index"]} for c in volume["Chapters"]]
        z.writestr("Package", json.dumps(package, ensure_ascii=False))
        z.writestr("Content/", b"")
        pictures = []
        for c in volume["Chapters"]:
            lines = [TAG_TEXT + p for p in c["Paragraphs"]]
            if with_pictures and c.get("Picture"):
                lines.insert(1, TAG_PICTURE + picture_url(c))
                pictures.append(picture_url(c))
            z.writestr("Content/" + c["ChapterID"], "\n".join(lines))
        if pictures:
            z.writestr("Image/", b"")
            for url in pictures:
                z.writestr("Image/" + hashlib.md5(url.encode()).hexdigest().upper(), png(url))
    return out.getvalue()


def books(ids):
    return [BOOKS[i] for i in ids if i in BOOKS]


def api(name, q):
    """The app's server: each answer is JSON computed from the catalogue and the request."""
    if name == "SelectBookByIndex":
        index = q.get("Index", "")
        return [b for b in BOOKS.values() if b["Index"] == index
                or (index == "-1" and not ("A" <= b["Index"].upper() <= "Z"))]
    if name == "SelectBookByKeyWord":
        word = unquote_plus(q.get("KeyWord", ""))
        return [b for b in BOOKS.values() if word and (word in b["Name"] or word in b["Author"] or word in b["BookID"])]
    if name == "SelectBookBySpecialID":
        return books(CATALOGUE["Specials"].get(q.get("SpecialID", ""), []))
    if name == "SelectBookByBookID":
        return books(q.get("BookID", "").split(";"))
    if name == "SelectVolumeByBookID":
        return [{k: v[k] for k in ("BookID", "VolumeID", "Name", "Index", "LastUpdate", "Introduction")}
                for v in VOLUMES.values() if v["BookID"] == q.get("BookID")]
    with LOCK:
        if name == "SyncUser":
            uid = next((u for u, user in USERS.items() if user["TencentID"] == q.get("TencentID")), None)
            if uid is None:
                uid = 10001 + len(USERS)
                USERS[uid] = {"TencentID": q.get("TencentID"), "Favourite": []}
            USERS[uid].update(Nick=unquote_plus(q.get("Nick", "")), Avatar=q.get("Avatar", ""))
            return {"UID": uid}
        user = USERS.get(int(q["UID"])) if q.get("UID", "").lstrip("-").isdigit() else None
        if user is None:
            return [False, "用户不存在"]
        if name == "UploadFavourite":
            user["Favourite"] = [i for i in q.get("FavouriteID", "").split(";") if i]
            return [True, "已保存 %d 个收藏" % len(user["Favourite"])]
        if name == "DownloadFavourite":
            return [True, json.dumps(books(user["Favourite"]), ensure_ascii=False)]
    return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    tunnel_host = None

    def log_message(self, *args):
        pass

    def send(self, status, body, kind="application/json; charset=utf-8"):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)
        self.wfile.flush()

    def do_CONNECT(self):
        self.send_response(200, "Connection established")
        self.end_headers()
        self.wfile.flush()
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(sys.argv[2], sys.argv[3])
        self.connection = context.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")
        self.tunnel_host = self.path.split(":")[0]
        self.close_connection = False

    def do_GET(self):
        url = urlsplit(self.path if self.tunnel_host is None else "https://%s%s" % (self.tunnel_host, self.path))
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True, separator="&").items()}
        path = url.path
        if url.hostname == "garridor.example" and path.startswith("/api/v5/"):
            answer = api(path[len("/api/v5/"):], q)
            if answer is not None:
                return self.send(200, json.dumps(answer, ensure_ascii=False).encode())
        elif url.hostname == "open.t.qq.com" and path == "/api/user/info":
            openid = q.get("openid", "")
            data = {"nick": "读者" + openid, "https_head": "https://open.t.qq.com/avatar/" + openid}
            return self.send(200, json.dumps({"ret": 0, "data": data}, ensure_ascii=False).encode())
        elif url.hostname == "open.t.qq.com" and path.startswith("/avatar/"):
            return self.send(200, png(path), "image/png")
        elif url.hostname == "novel-data.example" and path.startswith("/DBData/"):
            parts = path.split("/")  # ["", "DBData", "Image" or "NoImage", BookID, VolumeID.sln]
            volume = VOLUMES.get(parts[-1][:-len(".sln")]) if len(parts) == 5 and parts[-1].endswith(".sln") else None
            if volume is not None and volume["BookID"] == parts[3] and parts[2] in ("Image", "NoImage"):
                return self.send(200, volume_zip(volume, parts[2] == "Image"), "application/zip")
        elif url.hostname == "novel-data.example" and path.endswith(".png"):
            return self.send(200, png(path), "image/png")
        self.send(404, b"Not Found", "text/plain")


class Server(ThreadingHTTPServer):
    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], ConnectionError):  # a client that hangs up is no error
            super().handle_error(request, client_address)


if __name__ == "__main__":
    Server(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
