-- Prosody config for the app's chat server in tests (Debian's prosody; see BUILD.md "Chat server").
-- Everything lives under a work folder: $PROSODY_WORK if the start script sets it,
-- else "prosody-work" under the folder prosody is started from. The script makes the
-- folder and its "data" and "certs" subfolders, the latter with the chat host's TLS key and
-- certificate taken from the backend stand-in's key store, before starting prosody:
--   prosody -F --config stubs/prosody/prosody.cfg.lua &    (stop: kill -TERM <pid>)
local work = ENV_PROSODY_WORK or "prosody-work"

run_as_root = true
data_path = work .. "/data"
pidfile = work .. "/prosody.pid"
certificates = work .. "/certs"
log = { info = "*console" }

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5678 }
s2s_ports = {}
http_ports = {}
https_ports = {}

modules_enabled = {
	"disco"; "roster"; "saslauth"; "tls"; "register"; "ping";
	"presence"; "message"; "iq"; "offline";
	"flexible_offline"; -- XEP-0013 over the offline store: mod_flexible_offline.lua beside this file
}
plugin_paths = { CFG_CONFIGDIR }
modules_disabled = { "s2s" }

c2s_require_encryption = true
s2s_require_encryption = false
allow_registration = true
authentication = "internal_hashed"

VirtualHost "im.chat.example"
	ssl = { key = work .. "/certs/im.chat.example.key"; certificate = work .. "/certs/im.chat.example.crt" }

Component "conference.im.chat.example" "muc"
