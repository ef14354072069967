#!/usr/bin/env python3
"""STAND-IN for the app's API server and for the rate service tw.rter.info: neither can be had here.

Listens on 127.0.0.1:80 (HTTP) and :443 (HTTPS, a self-signed certificate for tw.rter.info); the
app's host names reach it through the JVM's hosts file (stubs/server/hosts). Every answer is
computed from the request and the files in data/. Each request is appended as one JSON line to
<run>/requests.log. Usage: server.py RUN_DIR (RUN_DIR holds cert.pem and key.pem).
"""
import datetime, http.server, json, os, random, ssl, struct, sys, threading, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = sys.argv[1]


def load(name):
    with open(os.path.join(HERE, 'data', name), encoding='utf-8') as f:
        return json.load(f)


APPS, WEATHER, RATES = load('apps.json'), load('weather.json'), load('rates.json')
SERVED = {'localhost', 'api-primary.example', 'api-backup.example'} | {d for a in APPS.values() for d in a['domains']}
REQUIRED = {
    'bundleDeviceToken': ('userID', 'webSite', 'appCode', 'uuid', 'deviceToken', 'os'),
    'notificationFeedback': ('userID', 'timeThrough'),
    'pushyRegisterFeedback': ('pushyResponse', 'duration', 'deviceUuid', 'osVersion', 'model'),
    'visitorRegister': ('uid', 'pass'),
}
kept = {name: [] for name in REQUIRED}
visitors = {}
lock = threading.Lock()

# 3x5 dot patterns of the digits 0-9, for the captcha
DIGITS = ['111101101101111', '010110010010111', '111001111100111', '111001111001111', '101101111001001',
          '111100111001111', '111100111101111', '111001001001001', '111101111101111', '111101111001111']


def captcha_png(code, scale=6):
    w, h = (len(code) * 4 + 1) * scale, 7 * scale
    rows = []
    for y in range(h):
        row = bytearray(b'\x00')
        for x in range(w):
            cx, cy = x // scale, y // scale - 1
            i, col = divmod(cx - 1, 4)
            on = 0 <= cy < 5 and cx >= 1 and col < 3 and i < len(code) and DIGITS[int(code[i])][cy * 3 + col] == '1'
            row += b'\x20\x20\x20' if on else b'\xf0\xf0\xe0'
        rows.append(bytes(row))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows))) + chunk(b'IEND', b''))


def api(name, host, body, cookie):
    """Returns (HTTP status, JSON answer) of one /mobile/api call."""
    if host not in SERVED:
        return 401, None
    if name == 'getVersion':
        app = APPS.get(body.get('appName'))
        if app is None or body.get('webSiteName') != app['webSiteName']:
            return 200, {'status': '404'}
        return 200, {'status': '200', 'android': app['android'], 'domains': app['domains']}
    if name == 'keepSession':
        return 200, {'result': '200' if 'JSESSIONID=' in cookie else '0'}
    if name == 'queryCurrentWeatherInfo':
        return 200, max(WEATHER, key=lambda day: day['date'])
    if name == 'queryWeatherHistory':
        start, end = body.get('start_date', ''), body.get('end_date', '')
        return 200, {'historyInfo': sorted((d for d in WEATHER if start <= d['date'] <= end), key=lambda d: d['date'])}
    if name in REQUIRED:
        if any(str(body.get(field, '')) == '' for field in REQUIRED[name]):
            return 200, {'status': '400'}
        with lock:
            if name == 'visitorRegister':
                if body['uid'] in visitors:
                    return 200, {'status': '409'}
                visitors[body['uid']] = body['pass']
            kept[name].append(body)
        return 200, {'status': '200'}
    return 404, None


class Handler(http.server.BaseHTTPRequestHandler):
    def answer(self, status, data, kind='application/json'):
        if isinstance(data, (dict, list)):
            data = json.dumps(data).encode()
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data or b'')))
        self.end_headers()
        self.wfile.write(data or b'')

    def handle_one(self, method):
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        host = (self.headers.get('Host') or '').split(':')[0]
        path = self.path.split('?')[0]
        with lock, open(os.path.join(RUN, 'requests.log'), 'a', encoding='utf-8') as log:
            log.write(json.dumps({'method': method, 'host': host, 'path': path, 'cookie': self.headers.get('Cookie'),
                                  'version': self.headers.get('Version'), 'body': raw.decode('utf-8', 'replace')}) + '\n')
        try:
            body = json.loads(raw) if raw else {}
        except ValueError:
            body = {}
        if method == 'GET' and path == '/capi.php' and host == 'tw.rter.info':
            utc = datetime.datetime.utcnow().strftime('%Y-%m-%d %H:%M:%S')
            return self.answer(200, {('USD' if code == 'USD' else 'USD' + code): {'Exrate': rate, 'UTC': utc}
                                     for code, rate in RATES.items()})
        if method == 'GET' and path == '/captcha' and host in SERVED:
            code = ''.join(random.choice('0123456789') for _ in range(4))
            return self.answer(200, captcha_png(code), 'image/png')
        if method == 'POST' and path.startswith('/mobile/api/'):
            return self.answer(*api(path[len('/mobile/api/'):], host, body, self.headers.get('Cookie') or ''))
        self.answer(404, None)

    def do_GET(self):
        self.handle_one('GET')

    def do_POST(self):
        self.handle_one('POST')

    def log_message(self, *args):
        pass


def serve(port, tls):
    httpd = http.server.ThreadingHTTPServer(('127.0.0.1', port), Handler)
    if tls:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(os.path.join(RUN, 'cert.pem'), os.path.join(RUN, 'key.pem'))
        httpd.socket = context.wrap_socket(httpd.socket, server_side=True)
    threading.Thread(target=httpd.serve_forever, daemon=True).start()


serve(80, False)
serve(443, True)
threading.Event().wait()
