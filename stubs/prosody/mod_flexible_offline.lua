-- Stand-in for the chat server's Flexible Offline Message Retrieval (XEP-0013), which Debian's
-- prosody lacks: written for the tests and the start. It answers the count (disco#info on the
-- offline node), the fetch and the purge over the messages that prosody's own "offline" module
-- stores, so a client that fetches them before its presence gets each one once, in order.
local st = require "util.stanza";

local xmlns_offline = "http://jabber.org/protocol/offline";
local offline_messages = module:open_store("offline", "archive");

module:add_feature(xmlns_offline);

-- The count: disco#info on the account with the offline node.
module:hook("account-disco-info-node", function(event)
	if event.node ~= xmlns_offline then return; end
	local count = 0;
	for _ in (offline_messages:find(event.origin.username) or function() end) do
		count = count + 1;
	end
	event.reply:tag("identity", { category = "automation", type = "message-list" }):up()
		:tag("feature", { var = xmlns_offline }):up()
		:tag("x", { xmlns = "jabber:x:data", type = "result" })
			:tag("field", { var = "FORM_TYPE", type = "hidden" }):text_tag("value", xmlns_offline):up()
			:tag("field", { var = "number_of_messages" }):text_tag("value", tostring(count)):up()
		:up();
	event.exists = true;
end);

-- The fetch (a get) sends each stored message marked with its node, then the result; the purge
-- (a set) drops them.
module:hook("iq/bare/"..xmlns_offline..":offline", function(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.to then return; end
	local request = stanza.tags[1];
	if request:get_child("fetch") then
		for id, message in (offline_messages:find(origin.username) or function() end) do
			origin.send(st.clone(message):tag("offline", { xmlns = xmlns_offline })
				:tag("item", { node = id }):up():up());
		end
	end
	if request:get_child("purge") then
		offline_messages:delete(origin.username);
	end
	origin.send(st.reply(stanza));
	return true;
end);
