<html><body>
<div class="matchRow"><div class="teamHomeName"><a href="#">Leeds</a></div><div class="matchResult"><a href="#">20:00</a></div><div class="teamAwayName"><a href="#">Hull</a></div><div class="boxH2h"><a href="h2h,leeds-hull.php">H2H</a></div></div>
<div class="matchRow"><div class="teamHomeName"><a href="#">Derby</a></div><div class="matchResult"><a href="#">15:00</a></div><div class="teamAwayName"><a href="#">Stoke</a></div><div class="boxH2h"><a href="h2h,derby-stoke.php">H2H</a></div></div>
<div class="matchRow"><div class="teamHomeName"><a href="#">Norwich</a></div><div class="matchResult"><a href="#">17:30</a></div><div class="teamAwayName"><a href="#">Watford</a></div><div class="boxH2h"><a href="h2h,norwich-watford.php">H2H</a></div></div>
</body></html>
